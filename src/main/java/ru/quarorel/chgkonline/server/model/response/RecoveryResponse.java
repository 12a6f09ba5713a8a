/*
 * Recovery reply whose result holds only a user id.
 */
package ru.quarorel.chgkonline.server.model.response;

public class RecoveryResponse extends BaseResponse {

    public Result result;


    public static class Result {
        public String user_id;
    }
}
