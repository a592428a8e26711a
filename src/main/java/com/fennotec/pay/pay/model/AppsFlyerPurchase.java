/*
 * Serializable holder for a recharge amount, an order number and a currency code, all kept as
 * strings. It has plain getters and setters and a readable toString.
 */
package com.fennotec.pay.pay.model;

import java.io.Serializable;

public class AppsFlyerPurchase implements Serializable {
    private String totalFee;//充值金额
    private String rechargeOrderNo;//订单号
    private String currency;//货币

    public String getCurrency() {
        return currency;
    }

    public String getRechargeOrderNo() {
        return rechargeOrderNo;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setRechargeOrderNo(String rechargeOrderNo) {
        this.rechargeOrderNo = rechargeOrderNo;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    /**
     * Each value is wrapped in single quotes, so an unset field prints as 'null' rather than
     * disappearing.
     */
    @Override
    public String toString() {
        return "AppsFlyerPurchase{" +
                "totalFee='" + totalFee + '\'' +
                ", rechargeOrderNo='" + rechargeOrderNo + '\'' +
                ", currency='" + currency + '\'' +
                '}';
    }
}
