/*
 * Application class that keeps a static reference to itself, a Volley RequestQueue created on
 * first use and a static foreground flag. onCreate stores the instance and re-registers the clock
 * receiver through WidgetStateStore. Other classes reach the queue through
 * getInstance().getRequestQueue() and cancel tagged requests with cancelAll.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.network;

import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mitetor.weather.channel.accu.liveradarmaps.widgets.WidgetStateStore;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = BaseApplication.class.getSimpleName();
    private RequestQueue requestQueue;
    private static BaseApplication instance;
    /**
     * Static flag set by setInBackground and setInForeground. It starts as false: a process that
     * an alarm starts has no screen up.
     */
    private static boolean isForeground = false;

    public static void setInBackground() {
        isForeground = false;
    }

    public static void setInForeground() {
        isForeground = true;
    }

    /**
     * Returns the object that onCreate stored. The null branch runs only when this is called
     * before onCreate.
     */
    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public static boolean isInForeground() {
        return isForeground;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is built from the application context and then reused by every later call.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        MultiDex.install(this);

        try {
            // Unregistering first prevents a second registration from stacking on an existing one.
            // A separate try lets registration still run when unregistering throws.
            WidgetStateStore.unregisterClockReceiver(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            WidgetStateStore.registerClockReceiver(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Adds the request to the volley request queue, tagged with the given tag or the default one.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, the class's simple name, so every request carries
        // a tag that cancelAll can match.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

}
