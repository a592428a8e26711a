/*
 * Holds static state that the SDK's services read: the application context and Config set by init,
 * the device id taken from DefaultUserValues, and the store platform. init must run before
 * getApplicationContext or sdkConfig are read; until then both are null.
 */
package com.gs.android.base.config;

import android.content.Context;

import com.peltatia.base.api.model.DefaultUserValues;

/** The game's state that GameSDK's services read: device ids, context, platform and config. */
public class GameModel {
    /** The store platform that this build runs on. */
    public static class Platform {
        private final String name;

        public Platform(String name) {
            this.name = name;
        }

        public boolean is8877PlatForm() {
            // The literal is on the left, so a null name gives false instead of throwing.
            return "8877".equals(name);
        }
    }

    /** GameSDK's switches. */
    public static class Config {
        private final boolean payReport;

        public Config(boolean payReport) {
            this.payReport = payReport;
        }

        public boolean getConfigPayReport() {
            return payReport;
        }
    }

    public static Config sdkConfig;
    private static Context applicationContext;
    /**
     * Assigned only here, so getCurrentPlatform always returns a platform whose is8877PlatForm is
     * false.
     */
    private static Platform platform = new Platform("google");

    public static void init(Context context, Config config) {
        // Keeps the application context rather than the one passed in, so no activity is held; a
        // null context throws here.
        applicationContext = context.getApplicationContext();
        sdkConfig = config;
    }

    public static String getUdid() {
        return DefaultUserValues.udid;
    }

    /** The advertising id; none is read on this build, so it is empty. */
    public static String getAdid() {
        return "";
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Platform getCurrentPlatform() {
        return platform;
    }
}
