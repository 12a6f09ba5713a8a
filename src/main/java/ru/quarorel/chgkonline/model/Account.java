/*
 * Holds one user's profile as a plain serializable record: identity, display data, and location
 * both as strings and as locality objects. It also carries four relation flags that start as false
 * until other code sets them.
 */
package ru.quarorel.chgkonline.model;

import java.io.Serializable;

import ru.quarorel.chgkonline.server.model.response.SearchLocalityResponse;
import ru.quarorel.chgkonline.utils.Utils;

public class Account implements Serializable {
    public long id;
    public String id_soc;
    public String username;
    public String avatar;
    public String title;
    public int type;
    public String provider;
    /**
     * Set from Utils.getRandomAvatar() whenever the constructor runs; Java deserialization
     * restores the stored value instead.
     */
    public int plaseholder = Utils.getRandomAvatar();

    public String country;
    public String city;
    public SearchLocalityResponse.LocalityItem country_obj;
    public SearchLocalityResponse.LocalityItem city_obj;

    public boolean isAwaiting = false;
    public boolean isFriend = false;
    public boolean isCheck = false;
    public boolean isSocial = false;
}
