/*
 * Builds a title-less dialog in code: a vertical LinearLayout holding the exit_message text, then
 * a Cancel button and an Exit button. The Builder only stores the two click listeners. create
 * makes the dialog and wires each button to close the dialog and then call its listener with the
 * matching DialogInterface button constant.
 */
package com.sdk.zzzj.bili;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvirel.finalgear.R;

/** The exit dialog: a question with "Exit" and "Cancel". */
public class AlertCustomDialog extends Dialog {
    /**
     * Package-private, so outside this package dialogs come from Builder.create. The title feature
     * is dropped here because requestWindowFeature must be called before setContentView.
     */
    AlertCustomDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Activity activity;
        private DialogInterface.OnClickListener negative;
        private DialogInterface.OnClickListener positive;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            negative = listener;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            positive = listener;
            return this;
        }

        public AlertCustomDialog create() {
            final AlertCustomDialog dialog = new AlertCustomDialog(activity);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Padding is in raw pixels, 32 on each side, so its size on screen varies with display
            // density.
            layout.setPadding(32, 32, 32, 32);
            TextView message = new TextView(activity);
            message.setText(R.string.exit_message);
            layout.addView(message);
            // The negative button is added before the positive one, so Cancel sits above Exit in
            // the vertical layout.
            layout.addView(button(dialog, R.string.exit_cancel, negative, DialogInterface.BUTTON_NEGATIVE));
            layout.addView(button(dialog, R.string.exit_ok, positive, DialogInterface.BUTTON_POSITIVE));
            dialog.setContentView(layout);
            return dialog;
        }

        private Button button(final AlertCustomDialog dialog, int text, final DialogInterface.OnClickListener listener,
                              final int which) {
            Button button = new Button(activity);
            button.setText(text);
            // Each button both closes the dialog and reports its which value, BUTTON_NEGATIVE or
            // BUTTON_POSITIVE, as an AlertDialog would.
            button.setOnClickListener(v -> {
                dialog.dismiss();
                // The dialog is dismissed before the listener runs, so it is closed even if the
                // listener throws; a button without a listener just closes the dialog.
                if (listener != null) listener.onClick(dialog, which);
            });
            return button;
        }
    }
}
