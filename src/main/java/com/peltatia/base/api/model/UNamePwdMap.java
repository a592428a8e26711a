/*
 * Holds saved name-to-password pairs; the LinkedHashMap keeps them in the order they were added.
 */
package com.peltatia.base.api.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Saved accounts: name -> password. */
public class UNamePwdMap {
    public Map<String, String> mUNamepwdMap = new LinkedHashMap<>();
}
