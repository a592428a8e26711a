/*
 * Immutable pair of a response code and a message, whose getMessage appends the code.
 */
package com.fennotec.pay.pay.model;

/** A billing call's response code and message. */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        // Example: message "Error" with response 6 reads "Error (response: 6)"; a null message
        // prints as "null".
        return message + " (response: " + response + ")";
    }
}
