// Stand-in for Google Mobile Ads (com.google.android.gms.ads): banner callbacks; override what you need.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
