/*
 * Response carrying an id and an AccountResponse, on top of BaseResponse.
 */
package ru.quarorel.chgkonline.server.model.response;

public class TourneyCreateResponse extends BaseResponse {

    public AccountResponse account;

    public int id;
}
