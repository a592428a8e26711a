/*
 * Wires up the SDK's shared services at start. init keeps the application context and builds one
 * SdkApi. It hands that SdkApi out under five names: account, game, client, verifier and
 * SdkManager's payment service. It then creates the session and auth helpers and sets
 * SdkCore.instance last, so the marker is set only after every other field. ErrorMessages reads
 * named string resources through appContext when it is set, and otherwise through BsGameSDKR's
 * resources.
 */
package com.peltatia.base.api;

import android.content.Context;
import android.content.res.Resources;

import com.peltatia.base.api.model.SdkConfig;
import com.misavio.android.utils.BsGameSDKR;

/**
 * The SDK's services, set up once by init from the SDK's start. appContext stays null until then,
 * and the screens close when they find it null.
 */
public class SdkStrings {
    public static Object sdkDelegate;
    public static Object sdkHelper;
    public static SdkConfig gameConfig;
    public static Context appContext;

    public static SessionHelper sessionHelper;
    public static LoginStateManager loginStateManager;
    public static UserValidator userValidator;
    public static AuthStore authStore;
    public static SdkApi accountApi;
    public static SdkApi gameApi;
    public static SdkApi apiClient;
    public static SdkApi signatureVerifier;
    public static final AppsFlyerTracker appsFlyerTracker = new AppsFlyerTracker();

    public static void init(Context context) {
        // The application context is kept instead of the passed one, so these static fields never
        // hold an Activity.
        appContext = context.getApplicationContext();
        SdkApi api = new SdkApi(appContext);
        accountApi = gameApi = apiClient = signatureVerifier = api;
        SdkManager.payOrderService = api;
        sessionHelper = new SessionHelper();
        loginStateManager = new LoginStateManager();
        userValidator = new UserValidator();
        authStore = new AuthStore(appContext);
        SdkCore.instance = new SdkCore();
    }

    /** The SDK's messages, from the app's string resources. */
    public static class ErrorMessages {
        private static String text(String name) {
            Resources res = appContext != null ? appContext.getResources() : BsGameSDKR.resources;
            String pkg = appContext != null ? appContext.getPackageName() : "com.norvirel.finalgear";
            int id = res == null ? 0 : res.getIdentifier(name, "string", pkg);
            // A name that is not found gives an empty string, not an exception. For example, a
            // missing bsgamesdk_loading makes getLoadingMessage return "".
            return id == 0 ? "" : res.getString(id);
        }

        public static String getLoadingMessage() {
            return text("bsgamesdk_loading");
        }

        public static String getVerifyingMessage() {
            return text("bsgamesdk_verifying");
        }

        public static String getMessageByCode(int key) {
            Resources res = appContext != null ? appContext.getResources() : BsGameSDKR.resources;
            // key is a string resource id and is passed straight to getString.
            return res.getString(key);
        }

        public static String getDefaultMessage() {
            return text("bsgamesdk_error_value");
        }
    }
}
