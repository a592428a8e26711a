/*
 * Runs payment work on one shared cached pool, reached through a single eagerly created instance.
 */
package com.fennotec.pay.pay.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The payment's background threads. */
public class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();
    /**
     * A cached pool starts threads as tasks arrive and reuses idle ones; nothing here shuts it
     * down.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
