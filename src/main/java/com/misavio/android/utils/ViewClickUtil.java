/*
 * Validates the text fields of the login, registration, binding and password screens, and supplies
 * a double-click filter and a 60-second countdown for the captcha button. Each check reads trimmed
 * text; on a failed rule it shows a toast with the string resource looked up by name and returns
 * false. The && chains stop at the first failure, so the user sees one message at a time.
 */
package com.misavio.android.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

/** The input checks of the account screens (each shows what is wrong) and their click helpers. */
public class ViewClickUtil {
    static final int MIN_PASSWORD = 6;

    /** Ignores a second click within half a second. */
    public abstract static class NoDoubleClickListener implements View.OnClickListener {
        private long last = -1;

        public NoDoubleClickListener() {
        }

        @Override
        public final void onClick(View v) {
            long now = SystemClock.uptimeMillis();
            // last starts at -1, so the first click always passes. Ignored clicks do not update
            // last, so the window runs from the last accepted click: after a click accepted at
            // 1000 ms, one at 1400 ms is dropped and one at 1500 ms passes.
            if (last >= 0 && now - last < 500) return;
            last = now;
            onNoDoubleClick(v);
        }

        public abstract void onNoDoubleClick(View v);
    }

    /** The captcha button's 60-second countdown. */
    public abstract static class CountDownCallback {
        private CountDownTimer timer;

        public CountDownCallback() {
        }

        public abstract void onTick(long millisUntilFinished);

        public abstract void onFinish();

        public void start() {
            // Cancelling first stops a restarted countdown from running beside the old timer and
            // calling onTick twice per second.
            cancel();
            // Counts 60000 ms in 1000 ms steps, so onTick fires about once a second before
            // onFinish.
            timer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    CountDownCallback.this.onTick(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    CountDownCallback.this.onFinish();
                }
            }.start();
        }

        public void cancel() {
            if (timer != null) timer.cancel();
            timer = null;
        }
    }

    private static String text(EditText e) {
        return e.getText().toString().trim();
    }

    /**
     * Always returns false, so it can close a check written as valid || fail(...) and the toast
     * appears only when the left side is false. The name is resolved as a resource at run time, so
     * the compiler does not catch a renamed string.
     */
    private static boolean fail(Context ctx, String name) {
        ToastUtil.show(ctx, ctx.getString(ResourceUtil.getStringId(ctx, name)));
        return false;
    }

    private static boolean email(Context ctx, EditText e) {
        return Patterns.EMAIL_ADDRESS.matcher(text(e)).matches() || fail(ctx, "bsgamesdk_error_value510001");
    }

    private static boolean password(Context ctx, EditText e) {
        // Length is measured after trimming, so " abc12 " counts as 5 characters and fails the
        // minimum of 6.
        return text(e).length() >= MIN_PASSWORD || fail(ctx, "bsgamesdk_error_value500006");
    }

    private static boolean captcha(Context ctx, EditText e) {
        return !TextUtils.isEmpty(text(e)) || fail(ctx, "bsgamesdk_error_value510004");
    }

    private static boolean agreed(Context ctx, boolean agreed) {
        return agreed || fail(ctx, "bsgamesdk_string_agree_first");
    }

    /** Account and password for a login. */
    public static boolean checkInput(Context ctx, EditText account, EditText password) {
        if (TextUtils.isEmpty(text(account))) return fail(ctx, "bsgamesdk_error_value500007");
        return !TextUtils.isEmpty(text(password)) || fail(ctx, "bsgamesdk_error_value500006");
    }

    /** E-mail, captcha and new password for a registration, with the agreement. */
    public static boolean checkInput(Context ctx, EditText email, EditText captcha, EditText password, boolean agreed) {
        return email(ctx, email) && captcha(ctx, captcha) && password(ctx, password) && agreed(ctx, agreed);
    }

    /** The e-mail that a captcha goes to, with the agreement. */
    public static boolean checkInput(Context ctx, EditText email, boolean agreed) {
        return email(ctx, email) && agreed(ctx, agreed);
    }

    public static boolean checkRegister(Context ctx, EditText captcha, EditText password) {
        return captcha(ctx, captcha) && password(ctx, password);
    }

    public static boolean checkPasswordInput(Context ctx, EditText old, EditText password, EditText confirm) {
        if (TextUtils.isEmpty(text(old))) return fail(ctx, "bsgamesdk_error_value500006");
        if (!password(ctx, password)) return false;
        return text(password).equals(text(confirm)) || fail(ctx, "bsgamesdk_error_value510010");
    }
}
