/*
 * Response whose nested result object holds the avatar_src string.
 */
package ru.quarorel.chgkonline.server.model.response;

public class UploadAvatarResponse extends BaseResponse {
    public Result result;

    public static class Result{
        public String avatar_src;
    }
}
