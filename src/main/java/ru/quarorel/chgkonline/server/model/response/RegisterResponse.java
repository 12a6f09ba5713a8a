/*
 * Registration reply with the same Result fields as login: user id, name, email, avatar path and
 * api_key.
 */
package ru.quarorel.chgkonline.server.model.response;

public class RegisterResponse extends BaseResponse {

    public Result result;


    public static class Result {
        public String user_id;
        public String username;
        public String email;
        public String avatar_src;
        public String api_key;
    }
}
