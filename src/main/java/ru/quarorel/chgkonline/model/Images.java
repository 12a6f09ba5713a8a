/*
 * Serializable record of an attached image: id, kind number, file string and resource URI.
 */
package ru.quarorel.chgkonline.model;

import java.io.Serializable;

public class Images implements Serializable {

    public String resource_uri;
    public int kind;
    public int id;
    public String file;
}
