/*
 * Response wrapping a list of Product objects.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.util.ArrayList;

import ru.quarorel.chgkonline.model.Product;

public class GetProductsResponse extends BaseResponse {
    public ArrayList<Product> objects;
}
