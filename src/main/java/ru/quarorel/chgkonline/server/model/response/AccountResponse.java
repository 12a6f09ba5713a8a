/*
 * Account profile as returned by the server, with nested Ext statistics. saveAccountInfo copies it
 * into the Settings singleton, turning the avatar path into a full URL and the ISO date of birth
 * into epoch milliseconds, and then stores the whole object. toAccount builds a smaller Account
 * model holding the avatar, city, country, name and numeric id.
 */
package ru.quarorel.chgkonline.server.model.response;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

import ru.quarorel.chgkonline.model.Account;
import ru.quarorel.chgkonline.utils.Settings;

public class AccountResponse extends BaseResponse implements Serializable {

    public String id;

    public String username;
    public String avatar;

    public String city;
    public String city_id;
    public String city_name;
    public String country;
    public String country_id;
    public String country_name;
    public String dob;

    public String email;

    public int sex;

    public boolean push_friends;
    public boolean push_tourney;
    public String team_name;

    public boolean is_anonymous;

    public Ext ext;
    public boolean soc_friends_vk;
    public boolean soc_friends_facebook;

    public ArrayList<String> tourney_groups;

    public boolean is_subscription;
    public boolean is_noads;
    public int subscription_product_id;
    public String subscription_before;
    public boolean is_vip;
    public String vip_before;

    public String resource_uri;

    public int deposit;
    public int game_left;
    public int game_limit;
    public int game_restore_interval;
    public int game_restore_num;
    public String game_increment_time;
    public String team_detail;


    public void saveAccountInfo(Context mContext) {
        Settings settings = Settings.getInstance(mContext);

        // avatar is a server-relative path, so a fixed host prefix is prepended; a null avatar
        // becomes the text "null" after that prefix.
        settings.setAvatar("https://api.trivia.example" + avatar);
        settings.setCityCode(city);
        settings.setCountryCode(country);
        settings.setCountryId(country_id);

        // Stays 0 when dob is null or cannot be parsed, so setDOB then receives 0.
        long date = 0;
        try {
            if (dob != null) {
                // Joda-Time parses the ISO-8601 text; a malformed value throws, and the exception
                // is caught below.
                DateTime dtIso = new DateTime(dob);
                date = dtIso.getMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only these two names are guarded, so a null name keeps the previously saved value, while
        // the other fields are overwritten even with null.
        if(city_name != null) settings.setCityName(city_name);
        if(country_name != null) settings.setCountryName(country_name);

        settings.setDOB(date);
        settings.setUserEmail(email);
        settings.setUserId(id);
        settings.setSex(sex);
        settings.setUserName(username);
        settings.setAddToFrinedsPush(push_friends);
        settings.setTounamentPush(push_tourney);
        settings.setTeamName(team_name);
        settings.setIsAnonymous(is_anonymous);
        // Reads the counts from ext, so ext must be present in the response.
        settings.setFriendsCount(ext.friends_count);
        settings.setQuestionCount(ext.questions_count);
        // Stores this whole object as well, after the individual fields.
        settings.setAccount(this);
    }

    public Account toAccount() {
        Account account = new Account();

        account.avatar = avatar;
        account.city = city;
        account.country = country;
        account.username = username;
        // parseLong throws NumberFormatException when id is null or is not a plain decimal number.
        account.id = Long.parseLong(id);

        return account;
    }

    /**
     * Per-account statistics; most values arrive as strings, and only the two counts are ints.
     */
    public static class Ext implements Serializable {

        public String current_game;
        public int friends_count;
        public int questions_count;
        public String answer_rating;
        public String answer_rating_max;
        public String answer_time_avg;
        public String author_score_avg;
        public String games_count;
        public String games_win;
        public String self_questions_rating;
        public String user_score_avg;
        public String game_rating_avg;
        public String game_rating_max;
    }
}
