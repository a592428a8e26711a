/*
 * Builds the lookup table from an SDK error code to the Android string resource id of its message,
 * so a failure code can be shown as localized text. Every entry follows one naming rule: the
 * resource is bsgamesdk_error_value followed by the code, with the letter f in place of a minus
 * sign. So -1000 maps to bsgamesdk_error_valuef1000 and 500001 to bsgamesdk_error_value500001. The
 * table keeps no state between calls; each call of getCodes builds it anew.
 */
package com.misavio.android.model;

import com.misavio.android.utils.BsGameSDKR;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's error codes and the string that tells each: code -> string id of
 * bsgamesdk_error_value<code> ("f" for a minus sign).
 */
public class SdkExceptionCodes {
    /**
     * Returns a new HashMap on every call, so a caller may change its copy without affecting any
     * other. Each call also rebuilds every entry, so a caller that looks up many codes should keep
     * one returned map. A code with no entry gives null, and unboxing that null into an int throws
     * a NullPointerException, so callers need a fallback for unlisted codes.
     */
    public Map<Integer, Integer> getCodes() {
        Map<Integer, Integer> codes = new HashMap<>();
        // Two-digit positive codes come first. Each key must appear once, because a second put
        // with the same key silently replaces the earlier resource id.
        codes.put(15, BsGameSDKR.string.bsgamesdk_error_value15);
        codes.put(24, BsGameSDKR.string.bsgamesdk_error_value24);
        codes.put(25, BsGameSDKR.string.bsgamesdk_error_value25);
        codes.put(31, BsGameSDKR.string.bsgamesdk_error_value31);
        codes.put(40, BsGameSDKR.string.bsgamesdk_error_value40);
        codes.put(41, BsGameSDKR.string.bsgamesdk_error_value41);
        codes.put(42, BsGameSDKR.string.bsgamesdk_error_value42);
        codes.put(43, BsGameSDKR.string.bsgamesdk_error_value43);
        codes.put(44, BsGameSDKR.string.bsgamesdk_error_value44);
        codes.put(46, BsGameSDKR.string.bsgamesdk_error_value46);
        codes.put(47, BsGameSDKR.string.bsgamesdk_error_value47);
        codes.put(48, BsGameSDKR.string.bsgamesdk_error_value48);
        codes.put(49, BsGameSDKR.string.bsgamesdk_error_value49);
        codes.put(50, BsGameSDKR.string.bsgamesdk_error_value50);
        codes.put(51, BsGameSDKR.string.bsgamesdk_error_value51);
        codes.put(52, BsGameSDKR.string.bsgamesdk_error_value52);
        codes.put(53, BsGameSDKR.string.bsgamesdk_error_value53);
        codes.put(54, BsGameSDKR.string.bsgamesdk_error_value54);
        codes.put(55, BsGameSDKR.string.bsgamesdk_error_value55);
        codes.put(56, BsGameSDKR.string.bsgamesdk_error_value56);
        codes.put(57, BsGameSDKR.string.bsgamesdk_error_value57);
        codes.put(58, BsGameSDKR.string.bsgamesdk_error_value58);
        // Negative codes keep their minus sign in the key while the resource name spells it as f,
        // so -5 reads bsgamesdk_error_valuef5. Writing the key without its sign would file the
        // message under a different code.
        codes.put(-1000, BsGameSDKR.string.bsgamesdk_error_valuef1000);
        codes.put(-900, BsGameSDKR.string.bsgamesdk_error_valuef900);
        codes.put(-662, BsGameSDKR.string.bsgamesdk_error_valuef662);
        codes.put(-503, BsGameSDKR.string.bsgamesdk_error_valuef503);
        codes.put(-502, BsGameSDKR.string.bsgamesdk_error_valuef502);
        codes.put(-501, BsGameSDKR.string.bsgamesdk_error_valuef501);
        codes.put(-500, BsGameSDKR.string.bsgamesdk_error_valuef500);
        codes.put(-400, BsGameSDKR.string.bsgamesdk_error_valuef400);
        codes.put(-110, BsGameSDKR.string.bsgamesdk_error_valuef110);
        codes.put(-105, BsGameSDKR.string.bsgamesdk_error_valuef105);
        codes.put(-102, BsGameSDKR.string.bsgamesdk_error_valuef102);
        codes.put(-101, BsGameSDKR.string.bsgamesdk_error_valuef101);
        codes.put(-15, BsGameSDKR.string.bsgamesdk_error_valuef15);
        codes.put(-14, BsGameSDKR.string.bsgamesdk_error_valuef14);
        codes.put(-6, BsGameSDKR.string.bsgamesdk_error_valuef6);
        codes.put(-5, BsGameSDKR.string.bsgamesdk_error_valuef5);
        codes.put(-3, BsGameSDKR.string.bsgamesdk_error_valuef3);
        codes.put(-2, BsGameSDKR.string.bsgamesdk_error_valuef2);
        codes.put(-1, BsGameSDKR.string.bsgamesdk_error_valuef1);
        // Six-digit codes follow the plain naming rule. A new code needs both its string resource
        // and a put here, or its lookup returns null.
        codes.put(100002, BsGameSDKR.string.bsgamesdk_error_value100002);
        codes.put(500001, BsGameSDKR.string.bsgamesdk_error_value500001);
        codes.put(500002, BsGameSDKR.string.bsgamesdk_error_value500002);
        codes.put(500003, BsGameSDKR.string.bsgamesdk_error_value500003);
        codes.put(500004, BsGameSDKR.string.bsgamesdk_error_value500004);
        codes.put(500005, BsGameSDKR.string.bsgamesdk_error_value500005);
        codes.put(500006, BsGameSDKR.string.bsgamesdk_error_value500006);
        codes.put(500007, BsGameSDKR.string.bsgamesdk_error_value500007);
        codes.put(500008, BsGameSDKR.string.bsgamesdk_error_value500008);
        codes.put(500015, BsGameSDKR.string.bsgamesdk_error_value500015);
        codes.put(500016, BsGameSDKR.string.bsgamesdk_error_value500016);
        codes.put(500017, BsGameSDKR.string.bsgamesdk_error_value500017);
        codes.put(500023, BsGameSDKR.string.bsgamesdk_error_value500023);
        codes.put(500024, BsGameSDKR.string.bsgamesdk_error_value500024);
        codes.put(500025, BsGameSDKR.string.bsgamesdk_error_value500025);
        codes.put(500028, BsGameSDKR.string.bsgamesdk_error_value500028);
        codes.put(500051, BsGameSDKR.string.bsgamesdk_error_value500051);
        codes.put(500052, BsGameSDKR.string.bsgamesdk_error_value500052);
        codes.put(500054, BsGameSDKR.string.bsgamesdk_error_value500054);
        codes.put(510000, BsGameSDKR.string.bsgamesdk_error_value510000);
        codes.put(510001, BsGameSDKR.string.bsgamesdk_error_value510001);
        codes.put(510002, BsGameSDKR.string.bsgamesdk_error_value510002);
        codes.put(510003, BsGameSDKR.string.bsgamesdk_error_value510003);
        codes.put(510004, BsGameSDKR.string.bsgamesdk_error_value510004);
        codes.put(510005, BsGameSDKR.string.bsgamesdk_error_value510005);
        codes.put(510006, BsGameSDKR.string.bsgamesdk_error_value510006);
        codes.put(510007, BsGameSDKR.string.bsgamesdk_error_value510007);
        codes.put(510008, BsGameSDKR.string.bsgamesdk_error_value510008);
        codes.put(510009, BsGameSDKR.string.bsgamesdk_error_value510009);
        codes.put(510010, BsGameSDKR.string.bsgamesdk_error_value510010);
        codes.put(700000, BsGameSDKR.string.bsgamesdk_error_value700000);
        codes.put(700001, BsGameSDKR.string.bsgamesdk_error_value700001);
        codes.put(700002, BsGameSDKR.string.bsgamesdk_error_value700002);
        codes.put(700003, BsGameSDKR.string.bsgamesdk_error_value700003);
        codes.put(700004, BsGameSDKR.string.bsgamesdk_error_value700004);
        codes.put(800000, BsGameSDKR.string.bsgamesdk_error_value800000);
        codes.put(900000, BsGameSDKR.string.bsgamesdk_error_value900000);
        codes.put(900001, BsGameSDKR.string.bsgamesdk_error_value900001);
        return codes;
    }
}
