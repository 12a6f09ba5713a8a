/*
 * Immutable pair of a menu title and an icon resource id. titleRes holds the title text itself,
 * not a resource id.
 */
package ru.quarorel.chgkonline.model;

public class MenuItem {

    public final int iconRes;
    public final String titleRes;

    public MenuItem(String title, int icon) {
        this.iconRes = icon;
        this.titleRes = title;
    }
}
