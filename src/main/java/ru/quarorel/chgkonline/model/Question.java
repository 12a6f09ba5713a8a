package ru.quarorel.chgkonline.model;

import java.io.Serializable;
import java.util.ArrayList;

import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

/**
 * Класс передачи вопросов Question
 */
public class Question implements Serializable {

    /**
     * Question as sent in a game; theme is a list that normally holds one item.
     */
    public int id;
    public int author_rating;
    public String question; // само задание
    public String comment; //комментарий, не показывается к вопросу
    /**
     * Shown instead of question to users with a higher rating.
     */
    public String moderated_question; // отредактированное задание для пользователей с повышенным рейтингом
    public int status; //статус, когда нет отредактированного модератором задание
    public ArrayList<Hints> hints;
    public ArrayList<Answer> answers;
    public ArrayList<Image> images;
    public ArrayList<Sources> sources;
    public ArrayList<ThemesResponse.ItemTheme> theme; //массив из 1 объекта
    public int points;
    public int user_rating;


    /**
     * Several answers may be accepted; main marks the primary one.
     */
    public static class Answer implements Serializable {
        public String answer;
        public boolean main;
    }
    public static class Image implements Serializable {
        public int id;
        public int kind;
        public String file;
    }
    public static class Sources implements Serializable {
        public boolean main;
        public String value;
    }
}
