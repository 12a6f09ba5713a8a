/*
 * Response wrapping past Tourney objects in objects.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.util.ArrayList;

import ru.quarorel.chgkonline.model.Tourney;

public class GetTourneyHistoryResponse extends BaseResponse {
    public ArrayList<Tourney> objects;
}
