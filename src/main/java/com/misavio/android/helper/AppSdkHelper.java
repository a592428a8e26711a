/*
 * Empty helper with only a no-argument constructor.
 */
package com.misavio.android.helper;

/** The SDK's app helper when the game sets none. */
public class AppSdkHelper {
    public AppSdkHelper() {
    }
}
