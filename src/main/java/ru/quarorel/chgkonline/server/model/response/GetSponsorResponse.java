/*
 * Serializable list of Sponsor objects; it does not extend BaseResponse, so it has no success or
 * error fields.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.io.Serializable;
import java.util.ArrayList;

import ru.quarorel.chgkonline.model.Sponsor;

public class GetSponsorResponse implements Serializable {

    public ArrayList<Sponsor> objects;
}
