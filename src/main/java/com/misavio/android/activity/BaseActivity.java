/*
 * Base for the SDK's screens: it drops the title bar, keeps the activity as mContext, and builds
 * 300 ms horizontal slides measured in the view's own width. showWelcome replaces the current
 * screen with the welcome bar and passes on the pid of the login call that is waiting.
 */
package com.misavio.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.misavio.android.helper.LoginResultHolder;

/** The SDK's screens: no title bar, the page slides, and the welcome bar after a login. */
public class BaseActivity extends Activity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public void startBAnimation(Animation animation, View view) {
        if (view != null) view.startAnimation(animation);
    }

    private static Animation slide(float fromX, float toX) {
        // Offsets are fractions of the view's own width: 0 is in place, -1 is a full width to the
        // left and 1 a full width to the right. Y stays at 0.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        return animation;
    }

    /** The shown page leaves to the left. */
    public Animation moveToViewLeft() {
        return slide(0, -1);
    }

    /** The shown page leaves to the right. */
    public Animation moveToViewRight() {
        return slide(0, 1);
    }

    /** A page comes in from the left. */
    public Animation moveLeftToViewLocation() {
        return slide(-1, 0);
    }

    /** A page comes in from the right. */
    public Animation moveRightToViewLocation() {
        return slide(1, 0);
    }

    /** The welcome bar, in this screen's place; it answers the login waiting on callingPid. */
    public void showWelcome(int callingPid, int loginType) {
        startActivity(LoginResultHolder.welcome(this, callingPid, loginType));
        // Finishing gives this screen's place to the welcome bar, so back does not return here.
        finish();
    }
}
