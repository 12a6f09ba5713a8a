/*
 * Request payload for checking an answer, carrying game, question, timing and credentials.
 */
package ru.quarorel.chgkonline.server.model.request;

public class CheckAnswerRequest {
    public int time;
    public String q;
    public int game;
    public int id;
    public String username;
    public String api_key;
    /**
     * Starts at -1 instead of Java's default 0, so an unset hint is sent as -1.
     */
    public int hint = -1;

    @Override
    public String toString() {
        // Pairs are joined with no separator; for example time=12 and q="x" give "time=12q=x..."
        // and so on.
        return "time=" + time +
                "q=" + q +
                "game=" + game +
                "id=" + id +
                "username=" + username +
                "api_key=" + api_key +
                "hint=" + hint;
    }
}
