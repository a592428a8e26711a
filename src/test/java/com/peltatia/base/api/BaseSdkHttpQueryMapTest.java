/*
 * Checks that BaseSdkHttpQueryMap signs its parameters by lower-casing and sorting the names,
 * percent-encoding the values and hashing them with the key appended, while the request URL keeps
 * the names as they were put.
 */
package com.peltatia.base.api;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class BaseSdkHttpQueryMapTest {
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, d) reads the digest as positive, and %032x pads with leading zeros, so a
        // digest starting with a zero byte still gives 32 hex characters.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void signsSortedLowerCasedQueryWithKeyAndSendsOriginalNames() throws Exception {
        BaseSdkHttpQueryMap map = new BaseSdkHttpQueryMap();
        map.put("b", "x y*'~");
        map.put("App_Id", "1");
        Uri.Builder builder = Uri.parse("http://127.0.0.1/api").buildUpon();
        map.appendToUri(builder, "KEY");

        // Worked example: App_Id becomes app_id and sorts before b; the space, * and ' encode as
        // %20, %2A and %27 while ~ stays; KEY follows the last value with no separator.
        String sign = md5("app_id=1&b=x%20y%2A%27~KEY");
        assertEquals("App_Id=1&b=x%20y%2A%27~&sign=" + sign, builder.build().getEncodedQuery());
    }
}
