/*
 * Response wrapping a list of CHGKAdv objects in objects.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.util.ArrayList;

import ru.quarorel.chgkonline.model.CHGKAdv;

public class AdvResponse  extends BaseResponse {
    public ArrayList<CHGKAdv> objects;
}
