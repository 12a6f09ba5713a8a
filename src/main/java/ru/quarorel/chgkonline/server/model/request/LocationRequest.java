/*
 * Request body with longitude and latitude sent as strings.
 */
package ru.quarorel.chgkonline.server.model.request;

public class LocationRequest {

    public String longitude;
    public String latitude;

}
