/*
 * Serializable social-login payload holding a provider's access token, profile fields and ids,
 * plus text and url fields.
 */
package ru.quarorel.chgkonline.server.model.request;

import java.io.Serializable;

public class SocialLoginRequest implements Serializable{

    public String access_token;
    public String avatar_url;
    public String email;
    public String provider;
    public String name;
    public String id;

    public String uid;

    public String text;
    public String url;

}
