/*
 * Request body for editing profile fields: username, city, country, date of birth, sex and two
 * social-friends flags.
 */
package ru.quarorel.chgkonline.server.model.request;

public class AccountUpdateRequest {

    public String username;

    public String city;
    public String country;
    public String dob;
    public boolean soc_friends_vk;
    public boolean soc_friends_facebook;
    public int sex;
}
