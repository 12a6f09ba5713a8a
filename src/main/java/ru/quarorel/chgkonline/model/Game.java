/*
 * Serializable record of one finished game's scoring: several rating components, the level and
 * rating at the start and the resulting level, the theme, and the achievements the game produced.
 */
package ru.quarorel.chgkonline.model;

import java.io.Serializable;
import java.util.ArrayList;

import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

public class Game implements Serializable {

    public int id;
    public int rating;
    public int author_score;
    public int game_rating;
    public int win_rating;
    public int result_rating;
    public int series_win_rating;
    public int first_game_rating;
    public int trating;
    public int user_score;
    public ThemesResponse.Level start_level;
    public int start_rating;
    public ThemesResponse.Level level;
    public boolean is_pro;
    public ThemesResponse.ItemTheme theme;

    public ArrayList<Achievement> achievements;
}
