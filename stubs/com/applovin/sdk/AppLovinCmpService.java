// Stand-in for the AppLovin SDK (com.applovin.sdk): the consent (CMP) flow.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinCmpService {

    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    /**
     * No consent form exists here: the flow is logged (tag "AppLovinCmpService") and completes
     * without error, posted on the main looper.
     */
    public void showCmpForExistingUser(Activity activity, final OnCompletedListener listener) {
        Log.i("AppLovinCmpService", "Consent flow shown to an existing user");
        new Handler(Looper.getMainLooper()).post(() -> listener.onCompleted(null));
    }
}
