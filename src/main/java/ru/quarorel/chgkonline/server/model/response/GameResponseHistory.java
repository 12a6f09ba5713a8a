/*
 * Record of a past game with account, tourney, team and score data plus per-question history.
 * initGame builds a Game from the same scalar scores, level and theme as GameResponse does, and
 * game stays null until it is called.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.io.Serializable;
import java.util.ArrayList;

import ru.quarorel.chgkonline.model.Account;
import ru.quarorel.chgkonline.model.Game;
import ru.quarorel.chgkonline.model.GameQuestionHistory;
import ru.quarorel.chgkonline.model.Tourney;

public class GameResponseHistory extends BaseResponse implements Serializable {

    public String account;
    public Tourney tourney_obj;
    public Account account_obj;
    public String team_name;
    public String team_detail;

    public String resource_uri;

    public String tourney;
    public ThemesResponse.Level level;
    public ThemesResponse.Level start_level;
    public ThemesResponse.ItemTheme theme;
    public int rating;
    public int result_rating;
    public int author_score;
    public int trating;
    public int series_win_rating;
    public int first_game_rating;
    public int win_rating;
    public int start_rating;
    public int game_rating;
    public int user_score;
    public int id;

    /**
     * Starts at -1 rather than 0 and keeps that value unless a place is set.
     */
    public int place = -1;
    public boolean is_server;
    public boolean is_sport;
    public boolean is_sync;

    public ArrayList<GameQuestionHistory> game_questions;
    public Game game;

    /**
     * Each call makes a new Game; game_questions, the tourney, the account and the team fields are
     * not carried over.
     */
    public void initGame() {
        game = new Game();

        game.author_score = author_score;
        game.first_game_rating = first_game_rating;
        game.game_rating = game_rating;
        game.id = id;
        game.rating = rating;
        game.result_rating = result_rating;
        game.series_win_rating = series_win_rating;
        game.start_rating = start_rating;
        game.trating = trating;
        game.user_score = user_score;
        game.win_rating = win_rating;
        game.level = level;
        game.start_level = start_level;
        game.theme = theme;
    }
}
