/*
 * Refreshes the weather that widgets show, one address per call. Work sent through startRefresh
 * arrives in onHandleWork, which resolves an Address from the extras and hands it to
 * refreshWeatherForAddress. That method keys the address by "lat,lng" and runs
 * LocationWeatherTask, which either serves cached weather or asks WeatherRequestManager for new
 * data. Results return through onSuccess, where ResponseParseTask stores weather or a
 * current-location address, and through onError, where WeatherFetchTask falls back to the cache.
 * The paths that reach a result clear the refreshing state in WidgetStateStore and repaint through
 * AppUtils.refreshWidgets.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.app.SafeJobIntentService;

import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.LocationNetwork;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Geometry;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Location;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.network.LocationDetector;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestCallback;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestType;
import com.mitetor.weather.channel.accu.liveradarmaps.network.WeatherRequestManager;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.ConfigManager;
import com.mitetor.weather.channel.accu.liveradarmaps.widgets.WidgetStateStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * Alongside the per-address work, a handler loop repaints all widgets every 30 minutes (1800000 ms
 * = 30 × 60 × 1000), starting from onCreate.
 */
public class WidgetTransService extends SafeJobIntentService implements RequestCallback, Handler.Callback {
    /**
     * Holds the last cache fallback from onError. It is cancelled when another weather error
     * arrives.
     */
    WeatherFetchTask weatherTask = null;
    /**
     * Holds the last cache lookup, kept so that a repeat for the same key can cancel it.
     */
    LocationWeatherTask locationWeatherTask = null;
    /**
     * Holds the key onError uses for the cache fallback. Only LocationWeatherTask sets it, to a
     * "lat,lng" string, just before each request.
     */
    String addressId;
    /**
     * Because it is static, one Handler and its single pending message 22 are shared by all
     * instances. It is created on the first scheduleRefresh call, with that instance as callback,
     * on that thread's looper.
     */
    private static Handler handler;
    /**
     * Set to the service itself in onCreate. handleMessage keeps the loop going only while it is
     * non-null.
     */
    private Context appContext;
    private ResponseParseTask responseTask;
    private LocationDetector locationHelper;
    private WeatherRequestManager weatherNetwork;

    @Override
    public boolean onStopCurrentWork() {
        // Returning true asks the job scheduler to reschedule the work.
        return true;
    }

    /**
     * Removes the pending tick. No repaint loop runs until scheduleRefresh is called again.
     */
    public void cancelRefresh() {
        if (handler != null)
            handler.removeMessages(22);
    }

    // Message 22 triggers the periodic widget refresh
    @Override
    public boolean handleMessage(Message msg) {
        // A tick repaints every widget and queues the next tick 30 minutes later. Returning false
        // also runs the Handler's own handleMessage, which is empty for a plain Handler.
        if (msg.what == 22) {
            AppUtils.refreshWidgets(appContext);
            if (appContext != null) {
                scheduleRefresh(1800000L);
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        locationHelper = new LocationDetector(this);
        weatherNetwork = new WeatherRequestManager(this);
        // Each new instance restarts the countdown, because scheduleRefresh first drops any
        // pending tick.
        scheduleRefresh(1800000L);
        try {
            DebugLog.logd("register ACTION_TIME_TICK");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void startRefresh(Context context, Intent intent) {
        try {
            // All work for this class is sent under job id 103230, as JobIntentService requires a
            // fixed id per class. Failures are only printed.
            JobIntentService.enqueueWork(context, WidgetTransService.class, 103230, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Only intents with extras that contain WIDGET_REFRESH lead to a refresh.
        if (intent == null || intent.getExtras() == null)
            return;
        try {
            Bundle extra = intent.getExtras();
            if (extra.containsKey("WIDGET_REFRESH")) {
                // A serialized Address takes precedence. Otherwise the id is looked up, and this
                // local shadows the addressId field, which stays unchanged.
                Address address = (Address) extra.getSerializable("ADDRESS_ENTITY");
                if (address == null) {
                    String addressId = extra.getString("ADDRESS_ENTITY_ID");
                    address = AppUtils.getAddressById(appContext, addressId);
                }
                // An id that matches no address gives null, and the work ends without effect.
                if (address != null) {
                    DebugLog.logd("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
                    refreshWeatherForAddress(address);
                }

            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }


    public void refreshWeatherForAddress(Address address) {
        if (!UtilsLib.isNetworkConnect(appContext) || address == null) {
            // Offline, the spinner the provider set is cleared so the refresh button comes back.
            if (address != null && address.getGeometry() != null) {
                WidgetStateStore.clearRefreshingAddress(ApplicationModules.getAddressId(address));
                AppUtils.refreshWidgets(appContext);
            }
            return;
        }
        DebugLog.logd("address_id: " + address.getFormatted_address());

        boolean isScreenOn = true;
        try {
            PowerManager pw = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Uses isInteractive from API 21 and isScreenOn below that. An exception leaves
            // isScreenOn true, so the refresh continues.
            if (Build.VERSION.SDK_INT >= 21) isScreenOn = pw.isInteractive();
            else isScreenOn = pw.isScreenOn();
        } catch (Exception ex) {

        }
        // Nothing is fetched or cleared while the device is not interactive.
        if (!isScreenOn) return;

        // A current-location address lacking coordinates triggers location detection and, with
        // location permission, a LocationService job. This call ends without a weather request.
        if (address.isCurrentAddress && address.getGeometry() == null) {
            locationHelper.detectLocation(appContext);
            if (ConfigManager.getInstance().hasLocationPermission(appContext)) {
                Intent worker = new Intent(appContext, LocationService.class);
                LocationService.enqueueWork(appContext, worker);
            }
            return;
        }
        double latitude = address.getGeometry().getLocation().getLat();
        double longitude = address.getGeometry().getLocation().getLng();
        // Doubles are concatenated, e.g. 48.85 and 2.35 give "48.85,2.35". This string is both the
        // cache key and, via setExtraData, the key that onSuccess saves under.
        String addressKey = latitude + "," + longitude;
        // Only the latest lookup of an address is kept; an earlier one of the same address still in
        // flight is cancelled, while another address's lookup goes on.
        if (locationWeatherTask != null && addressKey.equals(locationWeatherTask.addrKey)) {
            locationWeatherTask.cancel(true);
        }
        // The background part only reads the cache. onPostExecute decides whether to use the cache
        // or go to the network.
        locationWeatherTask = new LocationWeatherTask(this, addressKey, latitude, longitude);
        locationWeatherTask.execute("");
    }

    @Override
    public void onSuccess(RequestType requestType, String jsonString, String addressKey) {
        // A previous parse task for the same key is cancelled so only its newest response is
        // handled; another address's response is still saved.
        if (responseTask != null && TextUtils.equals(responseTask.addressKey, addressKey)) {
            responseTask.cancel(true);
            responseTask = null;
        }
        responseTask = new ResponseParseTask(requestType, this, jsonString, addressKey);
        responseTask.execute("");
        // Runs on the calling thread before the parse task finishes; each widget reads its data
        // through AsyncTask.execute, queued on the same serial executor after the parse task, so the
        // repaint shows the saved data.
        AppUtils.refreshWidgets(appContext);
    }

    /**
     * Reads the text into a JsonObject, then maps that onto LocationNetwork. Any parsing error is
     * printed and returns null.
     */
    private LocationNetwork parseLocationNetwork(String responseJson) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(responseJson, JsonObject.class);
            return gson.fromJson(jsonObject,
                    new TypeToken<LocationNetwork>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Processes a successful answer off the main thread. WEATHER_REQUEST data is time-stamped and
     * cached, and CURRENT_LOCATION_IP data is turned into the saved current address.
     */
    private class ResponseParseTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Holds the parsed weather during doInBackground only; the empty onPostExecute never reads
         * it.
         */
        WeatherEntity weatherEntity = null;
        private Context mContext;
        private String jsonString, addressKey;
        private RequestType requestType;


        ResponseParseTask(RequestType requestType, Context context, String jsonString, String addressKey) {
            this.requestType = requestType;
            this.jsonString = jsonString;
            this.addressKey = addressKey;
            this.mContext = context;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            if (requestType.equals(RequestType.WEATHER_REQUEST)) {
                weatherEntity = AppUtils.parseWeatherEntity(jsonString);
                if (weatherEntity != null) {
                    // This stamp is the age that LocationWeatherTask later checks against 30
                    // minutes.
                    weatherEntity.setUpdatedTime(System.currentTimeMillis());
                    // A null key means the parsed weather is not cached.
                    if (addressKey != null) {
                        ApplicationModules.getInstants().saveWeatherData(appContext, addressKey, weatherEntity);
                    }
                }
                // Clears the address's refreshing state and its entry in activeAddressIds, which
                // WeatherFetchTask adds when no cached data exists, also when the answer cannot be read.
                WidgetStateStore.clearRefreshingAddress(addressKey);
                if (WidgetStateStore.activeAddressIds.contains(addressKey)) {
                    WidgetStateStore.activeAddressIds.remove(addressKey);
                }

            } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
                LocationNetwork locationNetwork = parseLocationNetwork(jsonString);

                Address addressCurrent = new Address();
                addressCurrent.isCurrentAddress = true;

                try {
                    // A null parse result makes this line throw. The catch gives the address the
                    // fallback name, leaves its geometry unset, and skips both saves.
                    addressCurrent.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                    addressCurrent.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                    PreferenceHelper.saveObjectSPR(addressCurrent, "KEY_OBJECT_ADDRESS", mContext);
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(mContext, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                } catch (Exception e) {
                    addressCurrent.setFormatted_address(mContext.getString(R.string.txt_current_location));
                }

                // With coordinates the address proceeds to a keyed weather lookup. Without
                // geometry, and with its current flag set, it returns to location detection.
                refreshWeatherForAddress(addressCurrent);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

        }
    }


    /**
     * Loads cached weather for the key in the background, then on the main thread either requests
     * new data or repaints from the cache.
     */
    private class LocationWeatherTask extends AsyncTask<String, Void, WeatherEntity> {
        /**
         * Holds the same entity that doInBackground returns.
         */
        WeatherEntity weatherEntity;
        double dbLat, dbLong;
        private Context mContext;
        private String addrKey;

        public LocationWeatherTask(Context context, String addressKey, double latitude, double longitude) {
            this.mContext = context;
            this.addrKey = addressKey;
            dbLat = latitude;
            dbLong = longitude;
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            weatherEntity = ApplicationModules.getInstants().getWeatherData(mContext, addrKey);
            return weatherEntity;
        }

        @Override
        protected void onPostExecute(WeatherEntity result) {
            // A coordinate of exactly zero, such as "0.0,12.5", stops the task here with no
            // request and no state cleared.
            if (dbLat == 0 || dbLong == 0) return;

            // Example: data saved 45 minutes ago is 2700000 ms old, at least 1800000, so a request
            // is made. Data 10 minutes old (600000 ms) is served from the cache.
            if (result == null || (System.currentTimeMillis() - result.getUpdatedTime()) >= 1800000L) {
                // The coordinate string passed as extra data comes back as addressKey in
                // onSuccess, which uses it as the save key; onError reads it from addressId.
                addressId = dbLat + "," + dbLong;
                weatherNetwork.setExtraData(addressId);
                weatherNetwork.requestWeatherThrottled30Min(dbLat, dbLong, 0);
            } else {
                // Clears the state under AppUtils.buildLocationKey's key and posts the repaint one
                // second later on the main thread.
                WidgetStateStore.clearRefreshingAddress(AppUtils.buildLocationKey(dbLat, dbLong));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.refreshWidgets(appContext);
                    }
                }, 1000);

            }
        }
    }

    /**
     * Runs as the fallback after a failed weather request. It checks the cache for the key and
     * adds the key to activeAddressIds when nothing is cached.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context mContext;
        private String sAddressKey;

        public WeatherFetchTask(Context context, String addressKey) {
            this.mContext = context;
            this.sAddressKey = addressKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            return ApplicationModules.getInstants().getWeatherData(mContext, sAddressKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            if (weatherEntity == null) {
                WidgetStateStore.activeAddressIds.add(sAddressKey);
            }

            // The refreshing state is cleared in both cases, so the widget leaves its refreshing
            // state after the error.
            WidgetStateStore.clearRefreshingAddress(sAddressKey);

            AppUtils.refreshWidgets(appContext);
        }
    }


    /**
     * At most one tick is pending at a time. The earlier message 22 is removed, so each call
     * restarts the delay rather than starting a parallel loop.
     */
    public void scheduleRefresh(long refreshInterval) {
        if (handler == null) {
            handler = new Handler(this);
        }
        handler.removeMessages(22);
        Message msg = new Message();
        msg.what = 22;
        handler.sendMessageDelayed(msg, refreshInterval);
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        // Only weather failures are handled; the key of the address last requested is used for the
        // cache lookup.
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            if (weatherTask != null) {
                weatherTask.cancel(true);
            }
            // If no request has set addressId yet, the lookup receives null.
            weatherTask = new WeatherFetchTask(this, addressId);
            weatherTask.execute("");
        }
    }
}
