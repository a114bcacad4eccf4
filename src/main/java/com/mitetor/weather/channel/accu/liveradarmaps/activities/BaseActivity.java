package com.mitetor.weather.channel.accu.liveradarmaps.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestCallback;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestType;

/**
 * Base of the app's screens. Network results arrive through RequestCallback and are handed to
 * onRequestSucceeded / onRequestFailed; the back key goes to onLeaveScreen, which each screen
 * overrides to leave in its own way.
 */
public abstract class BaseActivity extends AppCompatActivity implements RequestCallback, Response.ErrorListener {

    /**
     * The screen created or resumed last; fragments take their context from it.
     */
    private static Context currentContext;

    public static Context getCurrentContext() {
        return currentContext;
    }

    public Context getContext() {
        return this;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the subclass inflates its layout, so fragments created there find it.
        currentContext = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentContext = this;
    }

    @Override
    public void onBackPressed() {
        onLeaveScreen();
    }

    /**
     * Reached from the back key. Subclasses decide whether and how the screen is left.
     */
    protected synchronized void onLeaveScreen() {
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
        onRequestSucceeded(requestType, response, extra);
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        onRequestFailed(requestType, errorCode, message);
    }

    public void onRequestSucceeded(RequestType requestType, String response, String extra) {
    }

    public void onRequestFailed(RequestType requestType, int errorCode, String message) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
