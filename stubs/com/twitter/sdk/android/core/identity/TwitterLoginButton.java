/*
 * Stand-in for Twitter Kit (no registry serves it): sign-in answers with a session for a local
 * user once Twitter.initialize has been given consumer keys; the tweet composer is a plain screen.
 */
package com.twitter.sdk.android.core.identity;

/**
 * Empty and not a view; the kit's login button is a Button.
 */
public class TwitterLoginButton {
}
