/*
 * Represents a feed event and turns it into a localized sentence. getEventDescription switches on
 * the type string against the EventType constants and reads level, friend or locality data from
 * the nested Data object. It hands the four TOP placements to getTopDescr, which picks city,
 * country or world wording. Both methods get their strings through MainApplication_.getInstance(),
 * so that instance must already exist.
 */
package ru.quarorel.chgkonline.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnore;

import ru.quarorel.chgkonline.MainApplication_;
import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

public class Event {

    public static final String START_TOURNEY = "EventType.START_TOURNEY";
    public static final String INTOURNEY = "EventType.INTOURNEY";
    public static final String LEVELUP = "EventType.LEVELUP";
    public static final String TOP1 = "EventType.TOP1";
    public static final String TOP2 = "EventType.TOP2";
    public static final String TOP3 = "EventType.TOP3";
    public static final String TOP10 = "EventType.TOP10";
    public static final String FRIEND_DELETE_USER = "EventType.FRIEND_DELETE_USER";
    public static final String FRIEND_ACCEPT_USER = "EventType.FRIEND_ACCEPT_USER";

    public int id;
    public String type;
    public String description;
    public String resource_uri;
    public ThemesResponse.ItemTheme theme;
    public String created_at;
    public Data data;
    public AccountResponse account;

    public static class Data {
        public Friend friend;
        public Level level;
        @JsonIgnore
        public int tourney_int;
        /**
         * Gson maps this field from the JSON key "tourney_fake" rather than "tourney".
         */
        @SerializedName("tourney_fake")
        public Tourney tourney;
        public Locality country;
        public Locality city;

        public static class Level {
            public int id;
            public int name;
            public int min_rating;
            public int max_rating;
        }

        public static class Friend {
            public String username;
        }

        public static class Locality {
            public int id;
            public String code;
            public String name;
        }
    }

    /**
     * Returns an empty string for any type not listed. type must not be null, since a switch on a
     * null string throws NullPointerException.
     */
    public String getEventDescription() {
        Context context = MainApplication_.getInstance().getApplicationContext();
        String eventDescr = "";

        switch (type) {
            case LEVELUP:
                // data.level must be set for this type. Its int name fills the format placeholder,
                // so level 5 yields the string with 5.
                eventDescr = context.getString(R.string.event_level, data.level.name);
                break;
            case START_TOURNEY:
                eventDescr = context.getString(R.string.event_tourney_start);
                break;
            case INTOURNEY:
                eventDescr = context.getString(R.string.event_tourney_in);
                break;
            case TOP1:
                // The rank is passed as text, so one format string serves all four placement
                // events.
                eventDescr = getTopDescr("1");
                break;
            case TOP2:
                eventDescr = getTopDescr("2");
                break;
            case TOP3:
                eventDescr = getTopDescr("3");
                break;
            case TOP10:
                eventDescr = getTopDescr("10");
                break;
            case FRIEND_ACCEPT_USER:
                // Both friend events need data.friend set.
                eventDescr = context.getString(R.string.event_friend_new, data.friend.username);
                break;
            case FRIEND_DELETE_USER:
                eventDescr = context.getString(R.string.event_friend_delete, data.friend.username);
                break;
        }

        return eventDescr;
    }

    /**
     * With neither locality present, only the rank fills the world-wide string. Otherwise the city
     * name wins over the country name: TOP3 with both set gives event_place with "3" and the city
     * name.
     */
    private String getTopDescr(String top) {
        Context context = MainApplication_.getInstance().getApplicationContext();
        // data must be non-null. Testing this case first means the next branches can rely on at
        // least one locality being present.
        if (data.country == null && data.city == null) {
            return context.getString(R.string.event_place_world, top);
        } else if (data.city != null)
            return context.getString(R.string.event_place, top, data.city.name);
        else
            return context.getString(R.string.event_place, top, data.country.name);
    }

}
