/*
 * Locality search results; each item has a name, an id and a URI, and its country is itself a
 * LocalityItem of the same shape.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchLocalityResponse extends BaseResponse {

    public ArrayList<LocalityItem> objects;

    public static class LocalityItem implements Serializable {
        public LocalityItem country;
        public String name;
        public String id;
        public String resource_uri;
    }
}
