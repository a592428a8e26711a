/*
 * Receives a captcha check's outcome: the captcha string on success, nothing on failure.
 */
package com.gs.android.base.recaptcha;

public interface RecaptchaResultCallBack {
    void onSuccess(String recaptcha);

    void onFail();
}
