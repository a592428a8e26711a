/*
 * Holds the four ids that DataCollect copies into every record: merchant, app, server and user.
 * Fields start as null, and an unset one goes into the record as null.
 */
package com.misavio.android.dc.domain.model;

/** The player that DataCollect reports for. */
public class DataParamsModel {
    private String merchant_id, app_id, server_id, uid;

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
