/*
 * Checks a server signature by comparing it with the MD5 hex of data followed by key.
 */
package com.peltatia.base.api.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Checks the server's data_sign: the MD5 (lowercase hex) of the data followed by the key. */
public class SignVerifier {
    public static boolean verify(String data, String sign, String key) {
        // Any null argument fails the check instead of throwing.
        if (data == null || sign == null || key == null) return false;
        // equalsIgnoreCase lets an uppercase hex signature match the lowercase digest.
        return sign.equalsIgnoreCase(md5(data + key));
    }

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // b & 0xff maps the signed byte to 0..255, for example -1 to 255, printed as "ff"; the
            // %02x width pads 10 to "0a", so the result is always 32 characters.
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch only wraps the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
