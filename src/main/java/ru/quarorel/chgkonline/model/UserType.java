/*
 * Int codes for categories of users in lists: friends, invites, social and search.
 */
package ru.quarorel.chgkonline.model;

public class UserType {

    public static final int FRIEND = 0;
    public static final int INVITES = 1;
    public static final int SOCIAL = 3;
    public static final int SEARCH = 3;
}
