package com.mitetor.weather.channel.accu.liveradarmaps.network;

/**
 * Result of a typed request. The extra string on success depends on the sender: the caller's own
 * key for forecasts, the requested time for hourly data, the request tag for typed GETs, "" for
 * the IP lookup. Error code -101 means a timeout, a refused or an unusable response.
 */
public interface RequestCallback {

    void onSuccess(RequestType requestType, String response, String extra);

    void onError(RequestType requestType, int errorCode, String message);
}
