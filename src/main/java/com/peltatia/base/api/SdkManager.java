/*
 * Holds one shared SdkManager with two volatile feature switches. It also holds an unbounded
 * cached thread pool for background work, the payment service and a router. payHelper and
 * resultRouter refer to the same PayRouter object.
 */
package com.peltatia.base.api;

import com.fennotec.pay.helper.PayRouter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The SDK's feature switches, its worker threads and the payment's services. */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    public static final Executor EXECUTOR = Executors.newCachedThreadPool();
    public static SdkApi payOrderService;
    public static final PayRouter resultRouter = new PayRouter();
    public static final PayRouter payHelper = resultRouter;

    public volatile boolean appsFlyerEnabled = true;
    public volatile boolean twitterShareEnabled = true;

    public static SdkManager getInstance() {
        return instance;
    }

    public boolean isAppsFlyerEnabled() {
        return appsFlyerEnabled;
    }

    public boolean isTwitterShareEnabled() {
        return twitterShareEnabled;
    }

    /** Twitter sharing needs the app's Twitter consumer key. */
    public boolean isTwitterShareAvailable() {
        android.content.Context c = SdkStrings.appContext;
        if (c == null) return false;
        // getIdentifier returns 0 when the app defines no such string, so a missing resource and
        // an empty value both make sharing unavailable. Before SdkStrings.init has run, appContext
        // is null and the answer is false.
        int id = c.getResources().getIdentifier("consumer_key", "string", c.getPackageName());
        return id != 0 && !c.getString(id).isEmpty();
    }
}
