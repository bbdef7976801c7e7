/*
 * Reads whether the active network is connected on a network executor thread, then hands the
 * result to the callback through the main-thread executor. The callback therefore always runs on
 * the main thread.
 */
package com.obbevel.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the system whether a network is connected, off the main thread, and answers on the main
 * thread.
 */
public class CheckInternetConnectionWithoutAsyncTask {

    public interface ConnectionCallback {
        void onResult(boolean isInternetAvailable);
    }

    private final Context context;
    private final AppExecutors executors;

    public CheckInternetConnectionWithoutAsyncTask(Context context, AppExecutors executors) {
        this.context = context;
        this.executors = executors;
    }

    public void checkInternetConnection(ConnectionCallback callback) {
        executors.networkIO().execute(() -> {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network the info is null, which counts as not connected.
            final boolean connected = info != null && info.isConnected();
            executors.mainThread().execute(() -> callback.onResult(connected));
        });
    }
}
