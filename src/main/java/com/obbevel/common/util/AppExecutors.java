/*
 * Holds one lazily created instance with a pool of three background threads and an executor that
 * runs work on the main thread.
 */
package com.obbevel.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One shared set of executors: network work and the main thread.
 */
public class AppExecutors {

    private static AppExecutors INSTANCE;

    private final Executor networkIO = Executors.newFixedThreadPool(3);
    /**
     * A new Handler posts each command to the main looper, so the command runs later even when it
     * is called from the main thread.
     */
    private final Executor mainThread = command -> new Handler(Looper.getMainLooper()).post(command);

    public static synchronized AppExecutors getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppExecutors();
        }
        return INSTANCE;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
