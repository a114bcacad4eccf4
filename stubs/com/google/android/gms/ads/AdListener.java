/*
 * Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads, pre-v20 API; not
 * available). The ad events the app overrides; every one does nothing by default. With this
 * stand-in only onAdFailedToLoad(int) is ever called (error code 3, no fill).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
