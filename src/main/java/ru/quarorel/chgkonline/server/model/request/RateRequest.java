/*
 * Rating feedback body with platform, app version text, star count and free text.
 */
package ru.quarorel.chgkonline.server.model.request;

public class RateRequest {
    public String platform;
    public String app_version;
    public Integer stars;
    public String text;
}
