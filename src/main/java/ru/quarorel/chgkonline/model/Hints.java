/*
 * Serializable record of one hint: id, text, resource URI and an is_true flag.
 */
package ru.quarorel.chgkonline.model;

import java.io.Serializable;

/**
 * Класс подсказок Hints
 */
public class Hints implements Serializable {

    public boolean is_true;
    public int id;
    public String hint;
    public String resource_uri;
}
