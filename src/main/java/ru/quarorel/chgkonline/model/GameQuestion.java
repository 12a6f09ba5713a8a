/*
 * Serializable record of one question as played in a game: its scores and ratings, the author and
 * submitting account, the question object and text, the hint, and the answer outcome and time.
 */
package ru.quarorel.chgkonline.model;

import java.io.Serializable;

public class GameQuestion implements Serializable {
    public int id;
    public int user_score;
    public int author_score;
    public int user_rating;
    public int question_rating;
    public int author_rating;
    public Author author;
    public Account account;
    public String sync_order;
    public Question question;
    public String question_str;
    public String answer;
    public String created_at;

    public Hints hint;

    public boolean is_win;
    public boolean is_answered;
    public int answer_time;

}
