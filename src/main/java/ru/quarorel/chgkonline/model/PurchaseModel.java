/*
 * Plain holder for a purchase entry's key, price, name and description, all as strings.
 */
package ru.quarorel.chgkonline.model;

public class PurchaseModel {
    public String key;
    public String price;
    public String name;
    public String descr;
}
