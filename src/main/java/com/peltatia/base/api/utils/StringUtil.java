/*
 * Masks the local part of an e-mail address while keeping the domain.
 */
package com.peltatia.base.api.utils;

import android.text.TextUtils;

public class StringUtil {
    /** Masks an e-mail address for display: "alice@x.com" -> "al***@x.com". */
    public static String formatEmail(String email) {
        if (TextUtils.isEmpty(email)) return "";
        int at = email.indexOf('@');
        // Without an '@', or with '@' first, the input is returned unchanged.
        if (at <= 0) return email;
        String name = email.substring(0, at);
        String shown = name.length() <= 2 ? name.substring(0, 1) : name.substring(0, 2);
        return shown + "***" + email.substring(at);
    }
}
