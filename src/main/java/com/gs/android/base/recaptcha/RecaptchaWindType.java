/*
 * The three sizes a captcha dialog can take.
 */
package com.gs.android.base.recaptcha;

/** The captcha dialog's size. */
public enum RecaptchaWindType {
    SMALL, MIDDLE, MAX
}
