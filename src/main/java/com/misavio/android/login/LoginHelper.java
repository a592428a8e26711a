/*
 * Starts a third-party login and reports the outcome through LoginCallback. init ties a view's
 * debounced click to startAuth. startAuth calls doBeforeLogin, then calls loginSns with the stored
 * type and the Google sign-in result, and passes the answer to the success or failure callback.
 * running blocks a second start until a success or a retryLogin call.
 */
package com.misavio.android.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misavio.android.utils.ViewClickUtil;
import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.callbacklistener.TaskCallBackListener;

import googlesignin.GoogleSignIn;

/**
 * Third-party login (type 1: Google): signs the user in with the platform, then exchanges the
 * platform's token with the SDK's server for an SDK login ("auth").
 */
public class LoginHelper {
    public interface LoginCallback {
        void doBeforeLogin();

        void doAfterLoginSuccess(Bundle bundle, int type);

        void doAfterLoginFail(Bundle bundle, int type);
    }

    private final Activity activity;
    private final LoginCallback callback;
    /**
     * Type used by the next startAuth; it stays 1 until init or retryLogin changes it.
     */
    private int type = 1;
    private boolean running;

    public LoginHelper(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Makes the view start the login of the given type. */
    public void init(boolean forBind, int type, View loginView) {
        this.type = type;
        // A null view still records the type, so startAuth can be called directly.
        if (loginView == null) return;
        loginView.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startAuth(activity);
            }
        });
    }

    public void startAuth(Activity activity) {
        // Ignores calls while a login is running, e.g. a second tap before the first answer
        // arrives.
        if (running) return;
        running = true;
        callback.doBeforeLogin();
        // Captured now, so the callbacks report the type this login started with, even if init
        // changes the field meanwhile.
        final int loginType = type;
        SdkStrings.accountApi.loginSns(loginType, GoogleSignIn.signIn(), new TaskCallBackListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Bundle bundle) {
                running = false;
                callback.doAfterLoginSuccess(bundle, loginType);
            }

            @Override
            public void onFailed(Bundle bundle) {
                // running stays true after a failure, so a new start needs retryLogin first.
                callback.doAfterLoginFail(bundle, loginType);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /** After a failed login, lets the user start it again. */
    public void retryLogin(int type) {
        this.type = type;
        running = false;
    }

    /** The platform's sign-in answers at once, so no screen result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, boolean fromLogin) {
        return false;
    }
}
