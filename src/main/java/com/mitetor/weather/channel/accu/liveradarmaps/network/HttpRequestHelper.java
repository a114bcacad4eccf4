package com.mitetor.weather.channel.accu.liveradarmaps.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Sends GET requests through the application's Volley queue, tagged so they can be cancelled by
 * tag. Results arrive on the main thread. The boolean every caller passes (always true) has no
 * meaning the callers show, so it changes nothing here.
 */
public class HttpRequestHelper {

    /**
     * The callback gets true with the body, or false with the error text.
     */
    public void sendGetRequest(String url, String tag, boolean flag, final ResponseCallback callback) {
        BaseApplication.getInstance().addToRequestQueue(buildRequest(url, callback), tag);
    }

    /**
     * As sendGetRequest, but the response is neither taken from nor written to Volley's cache.
     */
    public void sendUncachedGetRequest(Context context, String url, String tag, boolean flag, final ResponseCallback callback) {
        Request<String> request = buildRequest(url, callback);
        request.setShouldCache(false);
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * The body goes to onSuccess with the tag as the extra string; a failure goes to onError with
     * the HTTP status, or -101 when no response came back.
     */
    public void sendTypedGetRequest(String url, final String tag, boolean flag, final RequestCallback callback, final RequestType type) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(type, response, tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int status = error.networkResponse != null ? error.networkResponse.statusCode : -101;
                callback.onError(type, status, String.valueOf(error));
            }
        });
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

    private Request<String> buildRequest(String url, final ResponseCallback callback) {
        return new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(true, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResponse(false, String.valueOf(error));
            }
        });
    }
}
