/*
 * Reply to a question update, holding a single result string.
 */
package ru.quarorel.chgkonline.server.model.response;

public class QuestionUpdateResponse extends BaseResponse {

    public String result;
}
