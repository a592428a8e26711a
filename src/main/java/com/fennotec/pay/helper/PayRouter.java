/*
 * Moves a pay flow between two screens by copying the same launch extras into each intent and
 * setting its "intent" mode: touristpay when a tourist is sent to bind, pay when control returns
 * to ForeignPayActivity.
 */
package com.fennotec.pay.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennotec.android.activity.ForeignPayActivity;
import com.misavio.android.activity.TouristActivity;

/**
 * Where a payment goes when a tourist may not pay (order error -15): to TouristActivity in pay
 * mode, to bind an account, and back to the pay screen with the same launch once bound.
 */
public class PayRouter {
    /** The tourist binds an account first; the pay screen's launch goes along. */
    public void route(Activity activity, Bundle launchExtras) {
        Intent intent = new Intent(activity, TouristActivity.class);
        // Null extras are skipped, so the new screen gets only the mode extra.
        if (launchExtras != null) intent.putExtras(launchExtras);
        // The mode is put after the copied extras, so it replaces any "intent" value they carried.
        activity.startActivity(intent.putExtra("intent", "touristpay"));
    }

    /** Bound: the payment goes on with the pay screen's launch. */
    public void handleResult(Activity activity, Bundle launchExtras) {
        Intent intent = new Intent(activity, ForeignPayActivity.class);
        if (launchExtras != null) intent.putExtras(launchExtras);
        activity.startActivity(intent.putExtra("intent", "pay"));
    }
}
