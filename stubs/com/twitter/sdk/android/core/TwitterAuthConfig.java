/*
 * Stand-in for Twitter Kit (no registry serves it): sign-in answers with a session for a local
 * user once Twitter.initialize has been given consumer keys; the tweet composer is a plain screen.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    final String consumerKey;
    final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        // Null keys are accepted here; the kit throws IllegalArgumentException for them.
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
