/*
 * Serializable record that ties an advertisement to a situation in the game. It declares two
 * groups of string constants, situation names and ad source names, next to fields for a sponsor,
 * round and game numbers, a status and a placement string.
 */
package ru.quarorel.chgkonline.model;

import java.io.Serializable;

//Объект решает какую рекламу показывать в каких читуациях
public class CHGKAdv implements Serializable {

    /**
     * Situation keys, one per moment in the game and tourney flow, plus one that switches off
     * other apps.
     */
    public static final String START_GAME = "start_game";
    public static final String START_GAME_SONIC = "start_game_sonic";
    public static final String FINISH_GAME = "finish_game";
    public static final String FINISH_GAME_SONIC = "finish_game_sonic";
    public static final String FINISH_MASTER_GAME = "finish_master_game";
    public static final String FINISH_CAPTAIN_GAME = "finish_captain_game";
    public static final String FINISH_TOURNEY = "finish_tourney";
    public static final String PUB_TOURNEY_START = "pub_tourney_start";
    public static final String PUB_TOURNEY_ROUND_FINISH = "pub_tourney_round_finish";
    public static final String PUB_TOURNEY_RESULT_TABLE = "pub_tourney_result_table";
    public static final String DISABLE_OTHER_APPS = "disable_other_apps";

    /**
     * Ad source names, strings of the kind held in the type field.
     */
    public static final String TYPE_CHGK = "chgk";
    public static final String TYPE_MRGS = "mrgs";
    public static final String TYPE_SUPERSONIC = "supersonic";

    public String type;
    public Sponsor sponsor_adv;
    public int round_num;
    public int game_num;
    public int status;
    public String placement;
}
