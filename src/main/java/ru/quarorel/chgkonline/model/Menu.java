/*
 * Lists the navigation menu destinations, from the main screen through settings and exit.
 */
package ru.quarorel.chgkonline.model;

public enum Menu {
    MAIN, THEMES, HISTORY, FRIENDS, MY_QVESTIONS, PROFILE, SETTINGS, EXIT
}
