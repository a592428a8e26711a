/*
 * Serializable holder for a price, its currency code, a user id and a recharge order number, all
 * stored as strings with plain getters and setters.
 */
package com.fennotec.pay.pay.model;

import java.io.Serializable;

public class GooglePayInfo implements Serializable {
    private String price;
    private String priceCurrencyCode;
    private String uid;
    private String rechargeOrderNo;

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getRechargeOrderNo() {
        return rechargeOrderNo;
    }

    public String getUid() {
        return uid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setRechargeOrderNo(String rechargeOrderNo) {
        this.rechargeOrderNo = rechargeOrderNo;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Only price has a colon after its label; the other labels run straight into their values, so
     * a uid of 42 prints as ",uid42". Code that reads this text must expect that format.
     */
    @Override
    public String toString() {
        return "price:" + price + ",priceCurrencyCode" + priceCurrencyCode + ",uid" + uid + ",rechargeOrderNo" + rechargeOrderNo;
    }
}
