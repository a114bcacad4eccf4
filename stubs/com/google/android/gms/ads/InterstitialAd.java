/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads, pre-v20 API; not
 * available; the ad service is not rebuilt). Never holds an ad: every loadAd ends, posted on the
 * main looper, in the listener's onAdFailedToLoad(3) (no fill), isLoaded() is false and show()
 * does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    /** The SDK's "no fill" error code. */
    private static final int NO_FILL = 3;

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdFailedToLoad(NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
