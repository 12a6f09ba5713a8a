/*
 * List of dislike reasons, each with an id, a name, a needs-comment flag and a selected flag.
 */
package ru.quarorel.chgkonline.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetDislikeReason implements Serializable {

    public ArrayList<DislikeReason> objects;

    public static class DislikeReason implements Serializable {
        public int id;
        public String name;
        /**
         * Maps the JSON key is_need_comment onto the camel-case field through Gson.
         */
        @SerializedName("is_need_comment")
        public boolean isNeedComment;
        public boolean selected;
    }

}
