/*
 * Response whose objects field lists MyQuestion entries, on top of BaseResponse.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.util.ArrayList;

import ru.quarorel.chgkonline.model.MyQuestion;

public class UserQuestionsResponse extends BaseResponse {

    public ArrayList<MyQuestion> objects;
}
