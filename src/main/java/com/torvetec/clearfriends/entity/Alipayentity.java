/*
 * Read-only holder for a numeric code and an order string; nothing in it sets the fields.
 */
package com.torvetec.clearfriends.entity;

public class Alipayentity {
    private int code;
    private String orderString;

    public int getCode() {
        return code;
    }

    public String getOrderString() {
        return orderString;
    }
}
