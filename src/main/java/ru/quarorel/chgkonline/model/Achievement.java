/*
 * Describes one earned achievement as a serializable record. It keeps locality and theme both as
 * raw strings and as nested objects, plus the tourney it came from.
 */
package ru.quarorel.chgkonline.model;

import java.io.Serializable;

import ru.quarorel.chgkonline.server.model.response.SearchLocalityResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

public class Achievement implements Serializable {

    /**
     * Placement values for the type field; the full prefixed string is the value, so comparisons
     * must use these constants rather than bare names such as TOP1.
     */
    public static final String TYPE_TOP1 = "AchievementType.TOP1";
    public static final String TYPE_TOP2 = "AchievementType.TOP2";
    public static final String TYPE_TOP3 = "AchievementType.TOP3";
    public static final String TYPE_TOP10 = "AchievementType.TOP10";

    /**
     * Values for rating_type, separating an all-time rating from a monthly one.
     */
    public static final String RATING_TYPE_ALL = "RatingType.ALL";
    public static final String RATING_TYPE_MONTH = "RatingType.MONTH";


    public String id;
    public String type;
    public String rating_type;
    public String country;
    public String city;
    public String theme;
    public String created_at;
    public SearchLocalityResponse.LocalityItem country_obj;
    public SearchLocalityResponse.LocalityItem city_obj;
    public ThemesResponse.ItemTheme theme_obj;
    public Tourney tourney;
}
