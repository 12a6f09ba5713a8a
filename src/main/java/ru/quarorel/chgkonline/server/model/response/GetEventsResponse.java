/*
 * Response wrapping a list of Event objects.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.util.ArrayList;

import ru.quarorel.chgkonline.model.Event;

public class GetEventsResponse extends BaseResponse {
    public ArrayList<Event> objects;
}
