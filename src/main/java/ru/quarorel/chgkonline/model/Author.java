/*
 * Serializable record for a question's author: id, name, city and an int avatar value.
 */
package ru.quarorel.chgkonline.model;

import java.io.Serializable;

public class Author implements Serializable {

    public int id;
    public String name;
    public String city;
    public int avatar;
}
