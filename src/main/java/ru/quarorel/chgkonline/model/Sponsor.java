/*
 * Serializable record of a sponsor: name, link, image and video strings, an active flag, id and
 * resource URI.
 */
package ru.quarorel.chgkonline.model;

import java.io.Serializable;

public class Sponsor implements Serializable {

    public String url;
    public String name;
    public String image;
    public String video;

    public boolean is_active;
    public int id;
    public String resource_uri;
}
