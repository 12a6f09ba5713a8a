/*
 * Pairs an int count with an int color value.
 */
package ru.quarorel.chgkonline.model;

public class RadialModel {
    public int count;
    public int color;
}
