/*
 * Signs request parameters that are kept in sorted key order. getSignedQuery joins the lowercased
 * names and encoded values with &, then takes the MD5 of that string followed by the key.
 * appendToUri adds each entry and the sign to a Uri.Builder, then runs percentEncode over the
 * whole encoded query.
 */
package com.peltatia.base.api;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class BaseSdkHttpQueryMap extends TreeMap<String, String> {
    private static class SignedQuery {
        String query;
        String sign;
    }

    private static final long serialVersionUID = 1571914964755678685L;

    /**
     * Replaces + with %20, * with %2A, each of ! ( ) ' with its %XX escape, and %7E with ~. For
     * example, "a+b*" becomes "a%20b%2A".
     */
    private String percentEncode(String str) {
        str =  str.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        return  str.replace("!", "%21").replace("(", "%28").replace(")", "%29").replace("'", "%27");
    }

    public void appendToUri(Uri.Builder builder, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        SignedQuery signedQuery = getSignedQuery(key);
        for (Map.Entry<String, String> entry: this.entrySet())
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        builder.appendQueryParameter("sign", signedQuery.sign);
        // 对已编码的整个query再做一次百分号编码修正
        builder.encodedQuery(percentEncode(builder.build().getEncodedQuery()));
    }

    /**
     * Entries come in TreeMap order, which is case-sensitive, and names are lowercased only
     * afterwards. For example, {b="x y", a="1"} gives the query "a=1&b=x%20y".
     */
    public SignedQuery getSignedQuery(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        SignedQuery signedQuery = new SignedQuery();

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry: this.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            value = percentEncode(URLEncoder.encode(value, "UTF-8"));
            sb.append(name.toLowerCase(Locale.US)).append("=").append(value).append("&");
        }
        // Drops the trailing &. With no entries the query is empty, and the sign covers the key
        // alone.
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length()-1);
        signedQuery.query = sb.toString();

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.reset();
        md5.update(signedQuery.query.getBytes("UTF-8"));
        md5.update(key.getBytes("UTF-8"));
        StringBuffer hexString = new StringBuffer();
        byte[] digest = md5.digest();
        for (byte b: digest) {
            int v = b & 0xff;
            // Each byte becomes two hex digits, so 10 gives "0a" and -1 gives "ff", and the
            // 16-byte digest always yields 32 characters.
            if (v < 16) // 不足两位的要补0
                hexString.append("0");
            hexString.append(Integer.toHexString(v));
        }
        signedQuery.sign = hexString.toString().toLowerCase(Locale.US);
        return signedQuery;
    }
}
