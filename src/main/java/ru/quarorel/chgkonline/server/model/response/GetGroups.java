/*
 * Response listing groups; each GroupId carries a group id, a title, an id, a city and a resource
 * URI.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetGroups extends BaseResponse {

    public ArrayList<GroupId> objects;

    public static class GroupId implements Serializable {
        public String group_id;
        public String title;

        public String id;
        public String city;
        public String resource_uri;
    }
}
