/*
 * A mutable pair of an order number and an auth code, set through setters.
 */
package com.peltatia.base.api.model;

public class MyCardOrder {
    private String order_no, auth_code;

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }
}
