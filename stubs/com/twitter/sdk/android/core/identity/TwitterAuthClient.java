/*
 * Stand-in for Twitter Kit (no registry serves it): sign-in answers with a session for a local
 * user once Twitter.initialize has been given consumer keys; the tweet composer is a plain screen.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {
    /** The local user that sign-in answers for. */
    public static volatile String localUser = "local_user";

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (!Twitter.hasConsumerKey()) {
            callback.failure(new TwitterException("Twitter is not initialised with consumer keys"));
            return;
        }
        // No screen is shown and the tokens are random; the kit starts an authorize activity and
        // answers through onActivityResult, which is empty here.
        TwitterAuthToken token = new TwitterAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        callback.success(new Result<>(new TwitterSession(token, localUser)));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
