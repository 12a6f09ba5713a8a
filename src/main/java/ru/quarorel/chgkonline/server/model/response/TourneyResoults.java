/*
 * Wraps a list of GameResponseHistory objects and, unlike its siblings, does not extend
 * BaseResponse.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.util.ArrayList;

public class TourneyResoults {

    public ArrayList<GameResponseHistory> objects;
}
