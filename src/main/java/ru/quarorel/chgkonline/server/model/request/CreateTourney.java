/*
 * Tourney creation payload: a theme plus user ids that addUser appends to the list the constructor
 * creates, so the list is never null after construction.
 */
package ru.quarorel.chgkonline.server.model.request;

import java.util.ArrayList;

public class CreateTourney {

    public ArrayList<Long> users;
    public int theme;

    public CreateTourney () {
        users = new ArrayList<>();
    }

    public void addUser(long id) {
        users.add(id);
    }
}
