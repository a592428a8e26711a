/*
 * A mutable holder filled through setters. getNextPageToken returns the token for asking for the
 * next page, and getData returns the raw JSON text.
 */
package com.peltatia.base.api.model;

/** One page of history orders; data is the server's JSON array of orders, as signed. */
public class OrdersResponse {
    private int code;
    private String message, nextPageToken, requestId, data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setData(String data) {
        // Kept as the raw string, not parsed, so the text stays exactly as it was signed.
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
