/*
 * Stand-in for Twitter Kit (no registry serves it): sign-in answers with a session for a local
 * user once Twitter.initialize has been given consumer keys; the tweet composer is a plain screen.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
