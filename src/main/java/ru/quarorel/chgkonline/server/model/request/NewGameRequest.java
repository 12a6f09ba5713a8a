/*
 * Request body choosing the theme id for a new game.
 */
package ru.quarorel.chgkonline.server.model.request;

public class NewGameRequest {
    public int theme;
}
