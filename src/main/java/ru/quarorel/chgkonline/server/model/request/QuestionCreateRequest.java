/*
 * Payload for authoring a question, built from nested lists of Hint, Answer and Sources objects
 * plus a question text, theme, comment, status code and pk.
 */
package ru.quarorel.chgkonline.server.model.request;

import java.util.ArrayList;

public class QuestionCreateRequest {

    public String question;
    public String theme;
    public ArrayList<Hint> hints;
    public ArrayList<Answer> answers;
    public String comment;
    public ArrayList<Sources> sources;
    public int status;
    public int pk;

    public static class Hint {
        public String hint;

        /**
         * Leaves hint null; the string constructor sets it directly.
         */
        public Hint() {

        }
        public Hint(String hint) {
            this.hint = hint;
        }
    }

    public static class Answer {
        public String answer;
        public boolean main;
    }

    public static class Sources {
        public String value;
        public boolean main;
    }
}
