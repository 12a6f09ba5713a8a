/*
 * Integer status codes for a question, numbered 0 through 5 from IN_MODERATION to NEW.
 */
package ru.quarorel.chgkonline.server.model.request;

public class QuestionStatus {

    public static final int IN_MODERATION = 0;
    public static final int CONFIRMED = 1;
    public static final int REJECTED = 2;
    public static final int EDITED = 3;
    public static final int DRAFT = 4;
    public static final int NEW = 5;
}
