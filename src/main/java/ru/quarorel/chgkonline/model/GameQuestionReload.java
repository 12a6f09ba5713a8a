/*
 * Lighter snapshot of a played question. toGameQuestion copies its saved progress back into an
 * existing GameQuestion.
 */
package ru.quarorel.chgkonline.model;

import java.io.Serializable;

import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

public class GameQuestionReload implements Serializable {

    public Account account;
    public Author author;

    public String answer;
    public String question;

    public String created_at;
    public Hints hint; //подсказка

    public boolean is_win;
    public boolean is_answered;
    public ThemesResponse.ItemTheme theme;

    public String sync_order;
    public int user_score;
    public int author_score;
    public int user_rating;
    public int question_rating;
    public int author_rating;
    public int id;

    // Метод для быстрого восстановления данных из GameQuestionReload в GameQuestion
    public void toGameQuestion(GameQuestion question) {
        // Copies only answer, outcome flags, id, scores, ratings, sync order and timestamp.
        // Account, author, hint, theme and the question string stay as they were on the target.
        // The target must be non-null, or the first assignment throws NullPointerException.
        question.answer = answer;
        question.is_answered = is_answered;
        question.is_win = is_win;
        question.id = id;
        question.user_score = user_score;
        question.author_score = author_score;
        question.user_rating = user_rating;
        question.author_rating = author_rating;
        question.question_rating = question_rating;
        question.sync_order = sync_order;
        question.created_at = created_at;
    }

}
