/*
 * Game status response whose Result holds the round, a status code and the status time as text.
 */
package ru.quarorel.chgkonline.server.model.response;

public class CheckStatus extends BaseResponse {

    public Result result;

    public static class Result {
        public int game_round;
        public int game_status;
        public String game_status_time;
    }
}
