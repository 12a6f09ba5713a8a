/*
 * Server reply for a game: score and rating numbers, level and theme, the question list,
 * achievements, tourney data and flags. initGame copies the scalar scores, level and theme into a
 * fresh Game, so game stays null until it is called.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.io.Serializable;
import java.util.ArrayList;

import ru.quarorel.chgkonline.model.Achievement;
import ru.quarorel.chgkonline.model.Game;
import ru.quarorel.chgkonline.model.GameQuestion;
import ru.quarorel.chgkonline.model.Tourney;

public class GameResponse extends BaseResponse implements Serializable {

    public boolean show_questions_dialog;
    public ArrayList<GameQuestion> game_questions;
    public Tourney tourney_obj;
    public String tourney;
    public ArrayList<Achievement> achievements;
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
    public boolean reload;
    public boolean show_adv;
    public boolean is_server;
    public boolean is_sport;
    public boolean is_sync;

    public int answer_delay;

    public Game game;

    /**
     * Each call replaces any previous game. Questions, achievements, tourney data and flags are
     * not copied, so readers must take them from this response.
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
