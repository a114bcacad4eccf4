/*
 * Callback given to HttpRequestHelper requests; it receives a success flag and the response
 * object.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.network;

public interface ResponseCallback {
    void onResponse(boolean isSuccess, Object response);
}
