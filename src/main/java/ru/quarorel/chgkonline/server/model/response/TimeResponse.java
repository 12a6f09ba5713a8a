/*
 * Server response whose only own field is the result string.
 */
package ru.quarorel.chgkonline.server.model.response;

public class TimeResponse extends BaseResponse {
    public String result;
}
