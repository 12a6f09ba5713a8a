/*
 * Response listing tourney invites, each with a status, an id, the account and the Tourney itself.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnore;

import ru.quarorel.chgkonline.model.Tourney;

public class GetTourneyInvasionsResponse extends BaseResponse {

    public ArrayList<ItemTourneyInvite> objects;

    public static class ItemTourneyInvite implements Serializable {

        public String resource_uri;
        public String account;
        public int status;
        public int id;
        public Tourney tourney;
        /**
         * Jackson skips refresh when reading or writing JSON, so the field holds only local state.
         */
        @JsonIgnore
        public boolean refresh;
    }
}
