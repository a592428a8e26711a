/*
 * Activity that shows a tips layout and closes either from its close button or when a touch is
 * released outside the content container. dispatchTouchEvent records, for every event, whether the
 * touch point lies inside the container's screen bounds before normal dispatch. onTouchEvent then
 * finishes on ACTION_UP when that record says outside. It finishes at once when SdkCore.instance
 * is null.
 */
package com.misavio.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peltatia.base.api.SdkCore;
import com.misavio.android.utils.ResourceUtil;
import com.misavio.android.utils.ViewClickUtil;

public class AccountTipsActivity extends BaseActivity {

    private RelativeLayout container;
    private ImageView closeButton;
    private boolean touchInside = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recomputed on every event before dispatch, so by ACTION_UP it reflects where the finger
        // was lifted.
        touchInside = isTouchInside(container, (int) ev.getRawX(), (int) ev.getRawY());
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Works in screen coordinates with inclusive edges. For example, a container at (100,200)
     * measuring 300x400 accepts x from 100 to 400 and y from 200 to 600. A null view counts as
     * outside, so any release would then close the activity.
     */
    private boolean isTouchInside(View targetView, int rawX, int rawY) {
        if (targetView == null) {
            return false;
        }
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + targetView.getMeasuredWidth();
        int bottom = top + targetView.getMeasuredHeight();

        return rawY >= top && rawY <= bottom && rawX >= left && rawX <= right;
    }

    private void postEmptyTask() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    private void setupCloseButton() {
        closeButton.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves before any layout or views are set up, so none of the code below runs without an
        // initialised SDK.
        if (SdkCore.instance == null) {
            finish();
            return;
        }
        mContext = this;
        setContentView(ResourceUtil.getLayoutId(mContext, "bsgamesdk_activity_account_tips"));
        // Must run before setupCloseButton, which dereferences closeButton.
        bindViews();
        postEmptyTask();
        setupCloseButton();
    }

    private void bindViews() {
        closeButton = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_tips_close"));
        container = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_layout_account_container"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP acts; ACTION_DOWN and other actions just fall through to the default
        // handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // close when the touch ends outside the content container
                if (!touchInside) {
                    finish();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

}
