/*
 * Finds the current location from the network in two steps. detectLocation uses a key saved in
 * PreferenceHelper; when none is saved and none has been asked for, requestApiKey fetches and
 * saves one, then calls detectLocation again. Each step posts its own timeout on a shared Handler,
 * and every reply removes both timeouts. The RequestCallback receives either the raw lookup text
 * through onSuccess or error code -101 through onError.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.network;

import android.content.Context;
import android.os.Handler;

import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationDetector {

    private RequestCallback listener;
    /**
     * Set when requestApiKey runs and never cleared, so one detector asks for the key at most
     * once.
     */
    private boolean keyRequested = false;
    private RequestType locationRequestType = RequestType.CURRENT_LOCATION_IP;
    /**
     * True from the start of either step until its reply or its timeout, and exposed through
     * isLocating().
     */
    private volatile boolean isLocating = false;
    private Handler handler;
    /**
     * Each request sets its flag false and only its reply sets it back, so a timeout that runs
     * after the reply does nothing.
     */
    private volatile boolean isKeyRequestFinished = true;
    private volatile boolean isNetworkRequestFinished = true;
    /**
     * Applied to the key step and the lookup step separately, so a detection that first needs a
     * key can take up to 20,000 ms before it fails.
     */
    private static int REQUEST_TIMEOUT_MS = 10000; // 10 seconds

    /**
     * Runs after the lookup's window. If no reply has come, it cancels the requests tagged
     * GET_ADDRESS_FROM_NETWORK, clears isLocating and reports -101.
     */
    Runnable networkTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isNetworkRequestFinished) {
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                isLocating = false;
                if (listener != null) {
                    listener.onError(locationRequestType, -101, "Detect current location failed.");
                }
            }
        }
    };

    /**
     * Does the same for the key step, cancelling by REQUEST_TAG_GET_KEY.
     */
    Runnable keyTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isKeyRequestFinished) {
                DebugLog.loge("Cancel get API key");
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                isLocating = false;
                if (listener != null) {
                    listener.onError(locationRequestType, -101, "Detect current location failed.");
                }
            }
        }
    };

    public LocationDetector(RequestCallback listener) {
        this.listener = listener;
        // new Handler() binds to the Looper of the constructing thread, so the detector must be
        // built on a thread that has one, and both timeouts run on that thread.
        handler = new Handler();
    }

    private void requestApiKey(final Context context) {
        // keyRequested is set before anything else, so the follow-up call to detectLocation cannot
        // come back into this method.
        keyRequested = true;
        isKeyRequestFinished = false;
        isLocating = true;
        HttpRequestHelper requestHelper = new HttpRequestHelper();
        String url = WeatherApiUrls.buildCurrentIpUrl();
        requestHelper.sendGetRequest(url, "REQUEST_TAG_GET_KEY", true,
                new ResponseCallback() {
                    @Override
                    public void onResponse(boolean isSuccess, Object response) {
                        isKeyRequestFinished = true;
                        handler.removeCallbacks(networkTimeoutRunnable);
                        handler.removeCallbacks(keyTimeoutRunnable);
                        if (isSuccess) {
                            String apiKey = String.valueOf(response);
                            DebugLog.logd("apiKey received");
                            // A reply counts as a key only when it is non-empty and contains
                            // neither "com.android.volley" nor "Exception". Any other reply ends
                            // in -101.
                            if (!apiKey.isEmpty() && !apiKey.contains("com.android.volley") && !apiKey.contains("Exception")) {
                                String savedKey = PreferenceHelper.getApiKeyFindLocation(context);
                                // The key is written only when it differs from the stored value.
                                if (!apiKey.equals(savedKey)) {
                                    PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                                }
                                // Continues with the lookup step, which posts its own timeout.
                                detectLocation(context);
                            } else {
                                if (listener != null) {
                                    isLocating = false;
                                    listener.onError(locationRequestType, -101, "Detect current location failed.");
                                }
                            }
                        } else {
                            isLocating = false;
                            if (listener != null) {
                                listener.onError(locationRequestType, -101, "Detect current location failed.");
                            }
                        }
                    }
                });

        try {
            handler.removeCallbacks(networkTimeoutRunnable);
            handler.removeCallbacks(keyTimeoutRunnable);
            // Clearing both runnables first leaves at most one pending timeout per detector, so a
            // repeated call restarts the window instead of adding another.
            handler.postDelayed(keyTimeoutRunnable, REQUEST_TIMEOUT_MS);
        } catch (Exception e) {
        }
    }

    public boolean isLocating() {
        return isLocating;
    }

    /**
     * Returns at once on a null context. With no saved key and no earlier key request, it hands
     * off to requestApiKey; otherwise it sends the lookup with the saved key.
     */
    public void detectLocation(final Context context) {
        if (context == null) {
            return;
        }

        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        if (apiKey.isEmpty() && !keyRequested) {
            requestApiKey(context);
            return;
        }

        DebugLog.logd("getAddressFromNetwork");
        // Cleared before sending, so networkTimeoutRunnable treats the lookup as pending until its
        // reply arrives.
        isNetworkRequestFinished = false;
        isLocating = true;
        HttpRequestHelper requestHelper = new HttpRequestHelper();
        String url = WeatherApiUrls.buildIpFindUrl(apiKey);
        // The request is tagged GET_ADDRESS_FROM_NETWORK so that networkTimeoutRunnable can cancel
        // it by that tag.
        requestHelper.sendUncachedGetRequest(context, url, "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, Object response) {
                isLocating = false;
                isNetworkRequestFinished = true;
                handler.removeCallbacks(networkTimeoutRunnable);
                handler.removeCallbacks(keyTimeoutRunnable);
                if (isSuccess) {
                    DebugLog.logd("response: " + response);
                    // A successful reply is accepted only when its text contains "country_code".
                    // The whole text is passed on with an empty extra string, and the caller
                    // parses it.
                    if (response != null && !String.valueOf(response).isEmpty() && String.valueOf(response).contains("country_code")) {
                        listener.onSuccess(locationRequestType, String.valueOf(response), "");
                    } else {
                        if (listener != null) {
                            listener.onError(locationRequestType, -101, "Detect current location failed.");
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(locationRequestType, -101, "Detect current location failed.");
                    }
                }
            }
        });

        try {
            handler.removeCallbacks(networkTimeoutRunnable);
            handler.removeCallbacks(keyTimeoutRunnable);
            handler.postDelayed(networkTimeoutRunnable, REQUEST_TIMEOUT_MS);
        } catch (Exception e) {
        }
    }
}
