/*
 * Stand-in for Twitter Kit (no registry serves it): sign-in answers with a session for a local
 * user once Twitter.initialize has been given consumer keys; the tweet composer is a plain screen.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.TwitterSession;

/** Shows the tweet's text; "Tweet" and "Cancel" broadcast the kit's outcome to its receiver. */
public class ComposerActivity extends Activity {
    public static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    public static final String TWEET_COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";
    static final String EXTRA_TEXT = "EXTRA_TEXT";
    static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_TEXT));
        layout.addView(text);
        layout.addView(button("Tweet", UPLOAD_SUCCESS));
        layout.addView(button("Cancel", TWEET_COMPOSE_CANCEL));
        setContentView(layout);
    }

    private Button button(String label, final String action) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> {
            // Success is broadcast at once and nothing is posted; the kit sends UPLOAD_SUCCESS
            // only after its upload service has posted the tweet.
            sendBroadcast(new Intent(action).setPackage(getPackageName()));
            finish();
        });
        return button;
    }

    @Override
    public void onBackPressed() {
        sendBroadcast(new Intent(TWEET_COMPOSE_CANCEL).setPackage(getPackageName()));
        super.onBackPressed();
    }

    public static class Builder {
        private final Context context;
        private String text = "";
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            // The session is ignored; the kit's builder rejects a null session and uses the
            // session to post.
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Intent createIntent() {
            Intent intent = new Intent(context, ComposerActivity.class).putExtra(EXTRA_TEXT, text);
            if (image != null) intent.putExtra(EXTRA_IMAGE_URI, image);
            return intent;
        }
    }
}
