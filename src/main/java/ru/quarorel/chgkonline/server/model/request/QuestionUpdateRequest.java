/*
 * Question update payload; its String pk hides the inherited int pk.
 */
package ru.quarorel.chgkonline.server.model.request;

public class QuestionUpdateRequest extends QuestionCreateRequest{

    public String pk;
}
