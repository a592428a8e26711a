/*
 * Runs a Twitter share for a caller waiting under callingPid and reports the outcome as a JSON
 * string in LoginResultHolder. onCreate reads the share extras, builds a TwitterShareImp and
 * registers with the TwitterObserver singleton. It then checks that sharing is enabled and
 * available before starting the share. The outcome comes back through update(), as broadcast
 * Intents for success, failure or cancel, or through the authorize-failed callback. Each of these
 * ends in finishing, which stores the JSON, wakes the waiting caller and deregisters the observer.
 */
package com.misavio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltatia.base.api.SdkManager;
import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.callbacklistener.TwitterShareCallbackListener;
import com.misavio.android.helper.LoginResultHolder;
import com.misavio.android.share.TwitterObserver;
import com.misavio.android.share.TwitterShareImp;
import com.misavio.android.utils.ResourceUtil;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterShareActivity extends BaseActivity implements Observer {
    private int callingPid;
    private Bundle extras;
    private String shareContent;
    /**
     * Used only when an image path is given; without one, readShareArguments forces type 1.
     */
    private int shareType;
    private String shareUrl;
    private String shareImage;
    /**
     * Built in readShareArguments before any share step, so later callbacks can rely on it being
     * non-null.
     */
    private TwitterShareImp shareImp;

    private void startTwitterShare() {
        // Only a failed authorization is reported from this listener. The share's own success,
        // failure or cancel arrives as an Intent in update().
        shareImp.twitterShare(new TwitterShareCallbackListener() {
            @Override
            public void onAuthorizeFailed() {
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("result", -1);
                    jsonObj.put("error_msg", getResources().getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_twitter_share_failed")));
                    // Error 92005 marks a failed Twitter authorization, as distinct from the 9200x
                    // upload codes in update().
                    jsonObj.put("error_code", 92005);
                    finishing(jsonObj);
                }catch (JSONException e){
                }
            }

            @Override
            public void onAuthorizeSuccess() {

            }

            @Override
            public void onShareFailed() {

            }

            @Override
            public void onShareSuccess() {

            }
        });
    }

    private void readShareArguments() {
        extras = getIntent().getExtras();
        if (extras != null) {
            // Missing keys leave the Strings null and the ints 0.
            callingPid = extras.getInt("CallingPid");
            shareContent = extras.getString("twitter_share_content");
            shareUrl = extras.getString("twitter_share_url");
            shareImage = extras.getString("twitter_share_img");
            shareType = extras.getInt("twitter_share_type");
        }
        // With no image, the share is built with an empty image path and type 1. For example, a
        // null twitter_share_img and a type of 3 still yields type 1.
        shareImp = TextUtils.isEmpty(shareImage) ? new TwitterShareImp(this, shareContent, shareUrl, "", 1) : new TwitterShareImp(this, shareContent, shareUrl, shareImage, shareType);
        // Registration must happen before the share starts, or a broadcast result could reach no
        // observer and the caller would never be woken.
        TwitterObserver.getInstance().addObserver(this);
    }

    private void checkTwitterAndShare() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Three outcomes: disabled gives 92003, enabled but not available gives 92004, both
            // with the same message. Otherwise the share starts and the method returns without
            // finishing, so the screen stays open until a result arrives.
            if (!SdkManager.getInstance().isTwitterShareEnabled()) {
                jsonObject.put("result", -1);
                jsonObject.put("error_msg", getResources().getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_twitter_share_not_supported")));
                jsonObject.put("error_code", 92003);
            } else if (SdkManager.getInstance().isTwitterShareAvailable()) {
                startTwitterShare();
                return;
            }else {
                jsonObject.put("result", -1);
                jsonObject.put("error_msg", getResources().getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_twitter_share_not_supported")));
                jsonObject.put("error_code", 92004);
            }
            finishing(jsonObject);
        }catch (JSONException e){
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            // Any non-Intent or null argument throws inside the try and is caught. The observer is
            // still removed below.
            Intent intent = (Intent) arg;
            JSONObject jsonObject = new JSONObject();
            // Each action maps to one result: UPLOAD_SUCCESS gives result 1 with a hint,
            // UPLOAD_FAILURE gives 92001, and TWEET_COMPOSE_CANCEL gives 92002. Any other action
            // stores nothing and wakes no one.
            if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
                jsonObject.put("result", 1);
                jsonObject.put("twitter_share_success_hint", getResources().getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_twitter_share_success")));
                finishing(jsonObject);
                // The image is deleted only after the result has been handed over.
                shareImp.deleteImage();
            } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
                jsonObject.put("result", -1);
                jsonObject.put("error_msg", getResources().getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_twitter_share_failed")));
                jsonObject.put("error_code", 92001);
                finishing(jsonObject);
                shareImp.deleteImage();
            } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
                jsonObject.put("result", -1);
                jsonObject.put("error_msg", getResources().getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_twitter_share_cancel")));
                jsonObject.put("error_code", 92002);
                finishing(jsonObject);
                shareImp.deleteImage();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Deregistering twice is harmless, since finishing has already done it on the handled
        // actions.
        TwitterObserver.getInstance().deleteObserver(this);
    }

    protected void finishing(final JSONObject jsonObj) {
        if (jsonObj != null) {
            LoginResultHolder.results.put(callingPid, jsonObj.toString());
        }
        // The result is stored, then the lock is notified. With no lock, synchronized throws, and the
        // exception is caught before finish().
        final Integer lock = LoginResultHolder.locks.get(callingPid);
        try {
            // wake the caller waiting for this result
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This stops a later broadcast from calling update() on an activity that is closing.
        TwitterObserver.getInstance().deleteObserver(this);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the Twitter auth client held by shareImp; this screen then closes
        // without storing a result of its own.
        shareImp.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SdkStrings.appContext == null){
            finish();
            return;
        }
        // readShareArguments must run first, because checkTwitterAndShare may use shareImp and
        // relies on the observer being registered.
        readShareArguments();
        checkTwitterAndShare();
    }
}
