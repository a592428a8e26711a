/*
 * An immutable holder of four page addresses, all set together in the constructor.
 */
package com.peltatia.base.api.model;

/** The server's switch config: the pages that the SDK opens. */
public class SwitchConfig {
    public final String findPwdUrl, agreementUrl, privacyUrl, customerServiceUrl;

    /**
     * The arguments come in this order: find-password, agreement, privacy, customer service.
     */
    public SwitchConfig(String findPwdUrl, String agreementUrl, String privacyUrl, String customerServiceUrl) {
        this.findPwdUrl = findPwdUrl;
        this.agreementUrl = agreementUrl;
        this.privacyUrl = privacyUrl;
        this.customerServiceUrl = customerServiceUrl;
    }
}
