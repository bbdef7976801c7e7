package com.obbevel.common.util;

import com.obbevel.circle.box.util.CallServiceTask;

/**
 * Does CallServiceTask's work (the last line of the URL's response as a number, 0 on any failure)
 * on the network executor, and answers onResponseReceived on the main thread.
 */
public abstract class CallServiceWithoutAsyncTask {

    private final String url;

    public CallServiceWithoutAsyncTask(String url) {
        this.url = url;
    }

    public void doSomeTaskAsync() {
        // A fresh Fetch per call, so concurrent requests share no task state.
        final Fetch fetch = new Fetch();
        final AppExecutors executors = AppExecutors.getInstance();
        executors.networkIO().execute(() -> {
            // The fetch blocks this pool thread; only the answer moves to the main thread.
            final Long result = fetch.fetch();
            executors.mainThread().execute(() -> onResponseReceived(result));
        });
    }

    public abstract void onResponseReceived(Long result);

    /**
     * Reuses CallServiceTask's fetch; the AsyncTask itself is never executed.
     */
    private class Fetch extends CallServiceTask {

        Fetch() {
            super(null);
        }

        Long fetch() {
            // doInBackground runs directly on the calling thread, outside any AsyncTask machinery.
            return doInBackground(url);
        }

        @Override
        public void onResponseReceived(Long result) {
            // Forwards to the outer class's callback.
            CallServiceWithoutAsyncTask.this.onResponseReceived(result);
        }
    }
}
