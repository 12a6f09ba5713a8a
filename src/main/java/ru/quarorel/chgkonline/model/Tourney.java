/*
 * Serializable record of a tournament. It holds price, access and promo settings, game mode flags,
 * status and timing values, and the theme and game id strings. Sponsor and advertising data and an
 * account come with it.
 */
package ru.quarorel.chgkonline.model;

import java.io.Serializable;
import java.util.ArrayList;

import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

public class Tourney implements Serializable {


    public int id;
    public String name;
    public int price;
    public boolean is_public;
    public boolean is_sport;
    public boolean is_time_control;
    public boolean is_sync;
    public boolean is_server;
    public boolean team_required;
    public boolean is_paid;
    public boolean is_promo;
    public boolean is_masterclass;
    public String promocode;
    public String group_id;
    public int game_status;
    public int register_time; //кол-во минут до старта, занесенно для сервера, чтобы понимать, когда был зарегистрирован игрок(если в списке отсутствует, игра стартовала)
    public ThemesResponse.ItemTheme theme;
    /**
     * Games are referenced by string ids, not by objects.
     */
    public ArrayList<String> games;

    public String resource_uri;
    public String description;
    public String description_button;
    public int from_tourney_rating;

    public String masterclass_image;
    public ArrayList<Sponsor> sponsor_obj;
    public boolean is_vip;

    public String date_start;
    public String date_before;
    /**
     * Starts at -1 whenever the constructor runs, so an unset round can be told apart from round
     * zero.
     */
    public int game_round = -1;
    public String editor_updated_at;
    public String audio_stream_url;

    public boolean show_adv;
    public String sponsor;
    public Sponsor sponsor_adv;
    public String created_at;

    public AccountResponse account;


}
