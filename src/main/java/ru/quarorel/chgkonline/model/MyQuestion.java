package ru.quarorel.chgkonline.model;

import java.io.Serializable;
import java.util.ArrayList;

import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

/**
 * Status takes the codes below; moderated_question is filled only for ACCEPT.
 */
public class MyQuestion implements Serializable {

    // 0	IN_MODERATION	В модерации
    //
    // 1	EDITED	Отредактирован модератором
    //
    // 2	ACCEPT	Принят
    //
    // 3	REJECT	Отклонен
    //
    // 4	DRAFT	Черновик (только для авторизированного пользователя)
    //
    // 5	NEW	Новый все, что добавляем в первый раз
    //
    // 6	CHECKING	На проверке
    //
    // 7	POST_MODERATION	На пост модерации
    //
    // 8	RE_WRITE	Перепишите
    //
    // moderated_question - только там, где статус 2


    public static final int IN_MODERATION = 0;
    public static final int EDITED = 1;
    public static final int ACCEPT = 2;
    public static final int REJECT = 3;
    public static final int DRAFT = 4;
    public static final int NEW = 5;
    public static final int CHECKING = 6;
    public static final int POST_MODERATION = 7;
    public static final int RE_WRITE = 8;

    public int id;
    public String resource_uri;
    public int status;
    public String question;
    public String comment;
    public String moderated_question;
    public ArrayList<Hints> hints;
    /**
     * Theme names as strings; theme_obj holds the resolved object.
     */
    public ArrayList<String> theme; //строковый список тем
    public ArrayList<Sources> sources;
    public ArrayList<Answer> answers;
    public ArrayList<Images> images;
    public String updated_at;
    /**
     * These counters come as strings, unlike the ints in Question.
     */
    public String author_rating;
    public String author_rating_month;
    public String like_count;

    public ThemesResponse.ItemTheme theme_obj;

    //для данных, получаемых с одним вопросом
    public static class MyQuestionSingle implements Serializable {
        public ArrayList<ThemesResponse.ItemTheme> theme;
    }

    public static class Answer implements Serializable {
        public boolean main;
        public String answer;
    }

    public static class Sources implements Serializable {
        public boolean main;
        public String value;
    }
}
