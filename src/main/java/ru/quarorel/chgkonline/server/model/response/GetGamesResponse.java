/*
 * Response wrapping a list of GameQuestionList entries in objects.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.util.ArrayList;

import ru.quarorel.chgkonline.model.GameQuestionList;

public class GetGamesResponse extends BaseResponse {
    public ArrayList<GameQuestionList> objects;
}
