/*
 * Serializable response holding a list of GameQuestionReload items in objects.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.io.Serializable;
import java.util.ArrayList;

import ru.quarorel.chgkonline.model.GameQuestionReload;

public class GameQuestionsResponse extends BaseResponse implements Serializable {
    public ArrayList<GameQuestionReload> objects;
}
