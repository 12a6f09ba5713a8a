/*
 * Login reply whose Result gives the user id, name, email, avatar path and api_key.
 */
package ru.quarorel.chgkonline.server.model.response;

public class LoginResponse extends BaseResponse {

    public Result result;


    public static class Result {
        public String user_id;
        public String username;
        public String email;
        public String avatar_src;
        public String api_key;
    }
}
