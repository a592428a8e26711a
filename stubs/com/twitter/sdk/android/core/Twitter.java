/*
 * Stand-in for Twitter Kit (no registry serves it): sign-in answers with a session for a local
 * user once Twitter.initialize has been given consumer keys; the tweet composer is a plain screen.
 */
package com.twitter.sdk.android.core;

public class Twitter {
    static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    public static boolean hasConsumerKey() {
        TwitterConfig c = config;
        return c != null && c.authConfig != null && c.authConfig.consumerKey != null
                && !c.authConfig.consumerKey.isEmpty();
    }
}
