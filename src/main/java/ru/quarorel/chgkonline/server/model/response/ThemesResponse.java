/*
 * Holds a paged list of themes parsed from a server response: meta has the limit, offset and
 * total_count numbers, and objects holds one ItemTheme per entry. Each ItemTheme has an Account,
 * which carries a rating and a Level with min_rating and max_rating bounds.
 */
package ru.quarorel.chgkonline.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnore;

import ru.quarorel.chgkonline.model.Sponsor;

public class ThemesResponse extends BaseResponse{
    public Meta meta;
    public ArrayList<ItemTheme> objects;

    public static class Meta implements Serializable{
        public int limit;
        public int offset;
        public int total_count;
    }

    public static class Level implements Serializable{
        public int max_rating;
        public int min_rating;
        public String name;
    }

    public static class Account implements Serializable{
        public Level level;
        public int rating;
    }

    public static class ItemTheme implements Serializable{
        public Account account;
        public String color;
        /**
         * The JSON key "default" is a Java keyword, so Gson maps it onto the field def.
         */
        @SerializedName("default")
        public boolean def;
        public String description;
        public String icon;
        public int id;
        public boolean is_new;
        public boolean is_popular;
        public boolean is_pro;
        public boolean is_thirteenth;
        public boolean is_vip;
        public String name;
        public String new_before;
        public String resource_uri;
        public Sponsor sponsor_adv;
        public ArrayList<Sponsor> sponsor_obj;
        public int status;

        @JsonIgnore
        public boolean refresh;
    }
}
