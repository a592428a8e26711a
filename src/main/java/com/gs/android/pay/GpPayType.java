/*
 * Google Play's two product kinds, each with the type string that billing calls use.
 */
package com.gs.android.pay;

/** Google Play product types, as the billing service names them. */
public enum GpPayType {
    INAPP("inapp"), SUBS("subs");

    public final String type;

    GpPayType(String type) {
        this.type = type;
    }
}
