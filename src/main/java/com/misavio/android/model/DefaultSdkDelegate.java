/*
 * Empty delegate with only a no-argument constructor.
 */
package com.misavio.android.model;

/** The SDK's delegate when the game sets none. */
public class DefaultSdkDelegate {
    public DefaultSdkDelegate() {
    }
}
