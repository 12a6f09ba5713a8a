package ru.quarorel.chgkonline.model;

import java.io.Serializable;

import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

/**
 * Stored copy of a played question for the history screen.
 */
public class GameQuestionHistory implements Serializable {

    public int id;
    public int user_score;
    public int user_rating;
    public int author_score;
    public int author_rating;

    public Author author; //создатель вопроса
    public Account account; //егистрированный пользователь передавший вопрос
    public String created_at;
    public Question question;
    public Hints hint; //подсказка
    public String answer; //текстовое поле с ответом
    public ThemesResponse.ItemTheme theme;
    public int answer_time; //если ноль - не отвечали

    public boolean is_win;
    public boolean is_answered;

}
