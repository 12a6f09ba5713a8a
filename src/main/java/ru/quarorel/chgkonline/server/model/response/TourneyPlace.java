/*
 * Response adding two string fields, list_index and result, to BaseResponse.
 */
package ru.quarorel.chgkonline.server.model.response;

public class TourneyPlace extends BaseResponse {

    public String list_index;
    public String result;
}
