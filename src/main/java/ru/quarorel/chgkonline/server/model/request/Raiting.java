/*
 * Static helpers that turn a code from 0 to 3 into a sort key and a filter prefix for a rating
 * query string.
 */
package ru.quarorel.chgkonline.server.model.request;

public class Raiting {

    public static final int WORLD = 0;
    public static final int COUNTRY = 1;
    public static final int CITY = 2;
    public static final int FRIENDS = 3;

    /**
     * Code 1, for example, returns "-rating_month1"; any code outside 0 to 3 returns an empty
     * string.
     */
    public static String getOrderBy(int code) {
        switch (code) {
            case WORLD:
                return CURRENT_MONTH;
            case COUNTRY:
                return MINUS_1_MONTH;
            case CITY:
                return MINUS_2_MONTH;
            case FRIENDS:
                return ALL;
        }

        return "";
    }

    /**
     * Each non-empty result ends in '=', so the caller must append the value; code 0 and unknown
     * codes add no filter.
     */
    public static String getFilter(int code) {
        switch (code) {
            case WORLD:
                return "";
            case COUNTRY:
                return "&account__country=";
            case CITY:
                return "&account__city=";
            case FRIENDS:
                return "&friends=";
        }

        return "";
    }

    public static String CURRENT_MONTH = "-rating_month";
    public static String MINUS_1_MONTH = "-rating_month1";
    public static String MINUS_2_MONTH = "-rating_month2";
    public static String ALL = "-rating";
}
