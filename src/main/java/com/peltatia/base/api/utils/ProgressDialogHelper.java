/*
 * Keeps at most one ProgressDialog in a static field. show closes any open dialog and creates the
 * new one on the activity's UI thread. dismiss posts the closing to the dialog's own window, and
 * dismissNow is where the field is cleared.
 */
package com.peltatia.base.api.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** One progress dialog at a time, shown on the UI thread of the context's activity. */
public class ProgressDialogHelper {
    private static ProgressDialog dialog;

    public static void show(Context context, String title, int messageId, boolean indeterminate, boolean cancelable) {
        show(context, title, context.getString(messageId), indeterminate, cancelable);
    }

    public static void show(final Context context, final String title, final String message, final boolean indeterminate,
                            final boolean cancelable) {
        // A Context that is not an Activity shows nothing and raises no error, because the dialog
        // needs an activity window.
        if (!(context instanceof Activity)) return;
        final Activity activity = (Activity) context;
        activity.runOnUiThread(() -> {
            // Closing the previous dialog first keeps the single field pointing at the only open
            // dialog.
            dismissNow();
            // A finishing activity gets no new dialog, so the field stays null after the
            // dismissNow above.
            if (activity.isFinishing()) return;
            dialog = ProgressDialog.show(activity, title, message, indeterminate, cancelable);
        });
    }

    public static void dismiss() {
        // Reads the field once into a local, so a concurrent dismissNow that sets it to null does
        // not break the check and the post.
        final ProgressDialog d = dialog;
        if (d == null) return;
        d.getWindow().getDecorView().post(ProgressDialogHelper::dismissNow);
    }

    /**
     * synchronized because it is reached both from show's runOnUiThread block and from dismiss's
     * posted runnable; it clears the field even when dismiss throws.
     */
    private static synchronized void dismissNow() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // the activity is gone
            }
            dialog = null;
        }
    }
}
