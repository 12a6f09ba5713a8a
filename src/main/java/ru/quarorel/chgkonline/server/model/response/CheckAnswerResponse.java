/*
 * Result of an answer check: the question, its game question, the game and a reloaded flag.
 */
package ru.quarorel.chgkonline.server.model.response;

import ru.quarorel.chgkonline.model.Game;
import ru.quarorel.chgkonline.model.GameQuestion;
import ru.quarorel.chgkonline.model.Question;

public class CheckAnswerResponse extends BaseResponse {

    public Question question;
    public GameQuestion game_question;
    public Game game;
    public boolean reloaded;
}
