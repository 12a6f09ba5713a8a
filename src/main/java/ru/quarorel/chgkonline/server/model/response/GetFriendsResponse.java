/*
 * Response wrapping the friend list as Account objects.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.util.ArrayList;

import ru.quarorel.chgkonline.model.Account;

public class GetFriendsResponse extends BaseResponse {
    public ArrayList<Account> objects;
}
