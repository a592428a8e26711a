/*
 * Both maps are keyed by the caller's pid. ConcurrentHashMap lets the paying thread and the pay
 * screen use them at the same time, but it rejects null keys and values.
 */
package com.peltatia.base.api.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Payment results by the caller's CallingPid: the payer waits on its lock until the pay screen
 * puts the JSON result here and notifies the lock.
 */
public class PayResultCache {
    public static final Map<Integer, String> results = new ConcurrentHashMap<>();
    public static final Map<Integer, Integer> locks = new ConcurrentHashMap<>();
}
