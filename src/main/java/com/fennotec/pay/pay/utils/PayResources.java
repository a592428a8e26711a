/*
 * Collects the pay screen's resource ids in nested classes, along with a static application
 * context that GooglePayManager's constructor sets.
 */
package com.fennotec.pay.pay.utils;

import android.content.Context;

import com.norvirel.finalgear.R;

/** The pay screen's layout, views and messages. */
public class PayResources {
    /**
     * Null until a GooglePayManager is constructed; each new manager overwrites it with its
     * activity's application context.
     */
    public static Context appContext;

    /**
     * These are resource ids, not text; getString on a Context turns them into the localized
     * message.
     */
    public static class Strings {
        public static final int PAY_CANCELLED = R.string.bsgamesdk_pay_cancelled;
        public static final int PAY_FAILED = R.string.bsgamesdk_pay_failed;
        public static final int GOOGLE_PAY_UNSUPPORTED = R.string.bsgamesdk_pay_google_unsupported;
        public static final int ITEM_ALREADY_OWNED = R.string.bsgamesdk_pay_item_owned;
        public static final int STORE_LAUNCH_FAILED = R.string.bsgamesdk_pay_store_launch_failed;
        public static final int DIALOG_TITLE = R.string.bsgamesdk_pay_dialog_title;
        public static final int DIALOG_MESSAGE = R.string.bsgamesdk_pay_dialog_message;
        public static final int LOGIN_REQUIRED_ERROR = R.string.bsgamesdk_pay_login_required;
        public static final int PROGRESS_MESSAGE = R.string.bsgamesdk_pay_progress;
        public static final int UID_MISMATCH = R.string.bsgamesdk_pay_uid_mismatch;
        public static final int ORDER_ERROR_MESSAGE = R.string.bsgamesdk_pay_order_error;
        public static final int PAY_FAILED_TOAST = R.string.bsgamesdk_pay_failed_toast;
    }

    public static class Layouts {
        public static final int PAY_LAYOUT = R.layout.bsgamesdk_activity_pay;
    }

    public static class Ids {
        public static final int PROGRESS_LAYOUT = R.id.bsgamesdk_pay_progress;
    }
}
