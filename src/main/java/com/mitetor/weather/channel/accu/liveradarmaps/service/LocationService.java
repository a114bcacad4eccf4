/*
 * Finds the device's current position and turns it into a stored address that the rest of the app
 * reads. Each enqueued job reconnects a Google Play services client, and once it connects the
 * client asks the fused provider for one high-accuracy fix. onLocationChanged stores the fix and
 * starts FetchAddressIntentService, whose answer comes back through AddressResultReceiver to
 * LocationResultTask. If that answer fails or is empty, the code calls the HTTP geocoder instead,
 * and AddressParseTask parses its JSON. A successful path saves the address, marks current weather
 * for update, sends the location broadcast and calls finishFetch; error paths send the same
 * broadcast without saving.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.CountryTracker;
import com.mitetor.weather.channel.accu.liveradarmaps.models.GeoPlace;
import com.mitetor.weather.channel.accu.liveradarmaps.models.address.AddressLocation;
import com.mitetor.weather.channel.accu.liveradarmaps.models.address.Components;
import com.mitetor.weather.channel.accu.liveradarmaps.models.address.CurrentLocation;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Geometry;
import com.mitetor.weather.channel.accu.liveradarmaps.network.HttpRequestHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestCallback;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestType;
import com.mitetor.weather.channel.accu.liveradarmaps.network.WeatherApiUrls;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own callback for each step: client connection events, the fused location fix, and
 * the HTTP geocode result through RequestCallback.
 */
public class LocationService extends JobIntentService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationSource.OnLocationChangedListener, LocationListener,
        RequestCallback, Response.ErrorListener {

    /**
     * Set to this in onCreate and used for system services, the permission check and client
     * building; onConnected returns early while it is null.
     */
    private Context context;
    /**
     * Created in onCreate, so its Handler is tied to the looper of the thread that runs onCreate,
     * and onReceiveResult runs there.
     */
    private AddressResultReceiver resultReceiver;
    private GoogleApiClient apiClient;
    /**
     * The latest fix from onLocationChanged; both address tasks read its latitude and longitude on
     * their background threads.
     */
    protected Location location;
    /**
     * True from requestAddress until LocationResultTask starts, so a reconnect that happens in
     * between asks for the address again.
     */
    protected boolean pendingFetch = false;
    private PreferenceHelper preferences = new PreferenceHelper();
    /**
     * Only the newest task of each kind is kept; a new result cancels the previous task before
     * replacing it.
     */
    private LocationResultTask fetchTask;
    private AddressParseTask addressTask;

    /**
     * Registered in onCreate for PROVIDERS_CHANGED and unregistered in onDestroy.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When GPS is turned on, a new client connection requests a new fix; otherwise the
            // address is looked up again from the last stored fix, if there is one.
            if (isGpsEnabled()) reconnectClient();
            else fetchWhenLocated();

        }
    };

    /**
     * this method is used for re-connected client google
     */
    private void reconnectClient() {
        // Dropping any live connection first means connect() starts a new connection and triggers
        // onConnected again.
        disconnectClient();
        // buildClient leaves apiClient null when Play services is unavailable, so the connect call
        // below is guarded.
        if (apiClient == null) buildClient();
        if (apiClient != null) apiClient.connect();
    }

    /**
     * this method is called to disconnect client google
     */
    private void disconnectClient() {
        if (apiClient != null && apiClient.isConnected()) apiClient.disconnect();
    }

    /**
     * Does nothing until at least one fix has arrived.
     */
    private void fetchWhenLocated() {
        if (location != null) requestAddress();
    }

    private void scheduleAlarm() {
        // Runs NotificationService now and repeats it every 30 minutes
        Intent intent = new Intent(this, NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces an earlier pending intent with request code 0, so calling
        // this again keeps a single repeating alarm.
        PendingIntent sender = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // 1000 * 60 * 30 = 1,800,000 ms, and the first trigger time is the current moment.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000 * 60 * 30, sender);
        startService(new Intent(this, NotificationService.class));
    }

    /**
     * Listeners receive this same action on success and on every failure path, so it marks only
     * that a fetch ended, not that an address changed.
     */
    private void broadcastUpdate() {
        Intent update = new Intent("com.droidteam.weather.location.service");
        sendBroadcast(update);
    }

    /**
     * Any exception while checking availability or building the client is reported with the
     * location broadcast rather than thrown.
     */
    protected synchronized void buildClient() {
        try {
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (result == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            }
        } catch (Exception e) {
            sendBroadcast(new Intent("com.droidteam.weather.location.service"));
        }
    }

    /**
     * Runs after a new address is saved; the notification alarm is scheduled only while the
     * ongoing-notification preference is on.
     */
    public void finishFetch() {
        AppUtils.refreshWidgets(this);
        if (preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            scheduleAlarm();
        }
    }

    /**
     * Sets the flag before starting the lookup so that a reconnect in between repeats the request.
     */
    public void requestAddress() {
        pendingFetch = true;
        startAddressService();
    }

    /**
     * Returns false when the LocationManager lookup or provider check throws.
     */
    public boolean isGpsEnabled() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The intent carries resultReceiver and the current fix; the reply comes back through
     * AddressResultReceiver.onReceiveResult.
     */
    protected void startAddressService() {
        try {
            Intent i = new Intent(this, FetchAddressIntentService.class);
            i.putExtra("com.mitetor.weather.channel.accu.liveradarmaps.RECEIVER", resultReceiver);
            i.putExtra("com.mitetor.weather.channel.accu.liveradarmaps.LOCATION_DATA_EXTRA", location);
            context.startService(i);
        } catch (Exception e) {
            broadcastUpdate();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Guards against a callback arriving before onCreate has set the context.
        if (context == null) return;
        try {
            // Without both location permissions no fix is requested and the broadcast ends the
            // fetch.
            if (hasLocationPermission(context)) {
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // The fastest interval of 1 second lets an earlier fix be delivered sooner than
                // the 10 second interval.
                locationRequest.setInterval(10000);        // 10 seconds
                locationRequest.setFastestInterval(1000);    // 1 second
                // The provider delivers one fix and then stops, so each connection yields at most
                // one onLocationChanged call.
                locationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
                broadcastUpdate();
            }
            // Repeats a lookup that was still pending when the client reconnected, using the
            // stored fix.
            if (pendingFetch) requestAddress();
        } catch (Exception e) {
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed connection is closed and reported with the broadcast; no retry is made here.
        disconnectClient();
        broadcastUpdate();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting after a suspension leads back to onConnected and a new one-shot request.
        apiClient.connect();
    }

    @Override
    public void onCreate() {
        // context must be assigned before buildClient, which reads it for the availability check
        // and the builder.
        super.onCreate();
        context = this;
        resultReceiver = new AddressResultReceiver(new Handler());
        buildClient();
        registerReceiver(providerReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(providerReceiver);
        disconnectClient();
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        broadcastUpdate();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored; a valid one replaces the stored fix and starts the address
        // lookup.
        if (location != null) {
            this.location = location;
            requestAddress();
        }
    }

    public static void enqueueWork(Context context, Intent work) {
        try {
            // Every enqueued work item goes to this service under one job ID; a failure to enqueue
            // is printed and not passed to the caller.
            JobIntentService.enqueueWork(context, LocationService.class, 104654, work);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Each work item only restarts the client; the fix and address then arrive through
        // callbacks.
        reconnectClient();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int permissionLocationFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionLocationCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both fine and coarse permissions must be granted; either one alone returns false.
        return permissionLocationFine == PackageManager.PERMISSION_GRANTED && permissionLocationCoarse == PackageManager.PERMISSION_GRANTED;
    }

    private void requestAddressByLatLng(double lat, double lng) {
        try {
            // Without a network, nothing is requested and the broadcast ends the fetch.
            if (!AppUtils.isNetworkAvailable(this)) {
                broadcastUpdate();
                return;
            }
            // The reply is handled in onSuccess or onError with RequestType.ADDRESS_DETAILS.
            new HttpRequestHelper().sendTypedGetRequest(WeatherApiUrls.buildGeocodeLatLngUrl(lat, lng), "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String requestId) {
        // Other request types and empty bodies are ignored and produce no broadcast.
        if (requestType == RequestType.ADDRESS_DETAILS && response != null && !response.isEmpty()) {
            if (addressTask != null) {
                addressTask.cancel(true);
                addressTask = null;
            }
            addressTask = new AddressParseTask(this, response);
            addressTask.execute("");
        }
    }

    /**
     * Builds a short "region, country" address from the address components.
     */
    private String formatAddress(AddressLocation addressComponent) {
        // A null result gives an empty short address.
        if (addressComponent == null) return "";
        try {
            StringBuilder shortAddress = new StringBuilder();
            ArrayList<Components> components = addressComponent.address_components;
            // The region is appended when its component is found, and the country is appended with
            // a ", " prefix after a region. If the country comes before the region, the order comes
            // out reversed.
            for (int i = 0; i < components.size(); i++) {
                // For example, components of a city, administrative_area_level_1 "Ontario" and
                // country "Canada" give "Ontario, Canada"; with no region, only "Canada".
                if (components.get(i).types.contains("administrative_area_level_1"))
                    shortAddress.append(components.get(i).long_name);
                if (components.get(i).types.contains("country")) {
                    if (shortAddress.length() > 0) shortAddress.append(", ");
                    shortAddress.append(components.get(i).long_name);
                }
            }
            return shortAddress.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            // If the components cannot be read, the full formatted address is used instead.
            return addressComponent.getFormatted_address();
        }
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        // Errors for other request types are ignored.
        if (requestType == RequestType.ADDRESS_DETAILS) broadcastUpdate();
    }

    private CurrentLocation parseAddress(String jsonData) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(jsonData, JsonObject.class);
            // Malformed JSON returns null, which AddressParseTask treats as having no results.
            return gson.fromJson(jsonObject, new TypeToken<CurrentLocation>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A newer result replaces the previous task, which is cancelled first.
            if (fetchTask != null) {
                fetchTask.cancel(true);
                fetchTask = null;
            }
            fetchTask = new LocationResultTask(resultCode, resultData);
            fetchTask.execute("");
        }
    }

    private class LocationResultTask extends AsyncTask<String, Void, Boolean> {
        int resultCode;
        Bundle resultData;

        LocationResultTask(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Cleared even when no fix is stored, so a later reconnect will not repeat this
            // lookup.
            pendingFetch = false;
            String result = resultData.getString("com.mitetor.weather.channel.accu.liveradarmaps.RESULT_DATA_KEY");
            if (location != null) {
                // A result code of 0 with non-empty text counts as success; a non-zero code or an
                // empty text falls back to the HTTP geocoder.
                if (resultCode == 0) {
                    if (result != null && !result.isEmpty()) {
                        Address address = new Address();
                        Geometry geometry = new Geometry(new com.mitetor.weather.channel.accu.liveradarmaps.models.location.Location(location.getLatitude(), location.getLongitude()));
                        address.setFormatted_address(result);
                        address.setGeometry(geometry);
                        // The saved address pairs the text from the address service with the
                        // coordinates of the stored fix.
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                        PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                        Intent intent;
                        intent = new Intent("com.droidteam.weather.location.service");
                        sendBroadcast(intent);
                        finishFetch();
                    } else {
                        requestAddressByLatLng(location.getLatitude(), location.getLongitude());
                    }
                } else {
                    DebugLog.loge("ERROR: " + result);
                    requestAddressByLatLng(location.getLatitude(), location.getLongitude());
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
        }
    }

    private class AddressParseTask extends AsyncTask<String, Void, Boolean> {
        private String addressText;
        private Context appContext;

        AddressParseTask(Context context, String addressText) {
            this.addressText = addressText;
            this.appContext = context;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Parses on a background thread; the stored fix supplies the coordinates.
            CurrentLocation currentLocation = parseAddress(addressText);
            if (currentLocation != null && !currentLocation.getResults().isEmpty()) {
                try {
                    String formatted_address = currentLocation.getResults().get(0).getFormatted_address();
                    String short_address = formatAddress(currentLocation.getResults().get(0));
                    // With the full-address setting off, the region and country text replaces the
                    // full address everywhere below.
                    if (!AppUtils.isFullAddressEnabled(appContext)) {
                        formatted_address = short_address;
                    }
                    Address address = new Address();
                    Geometry geometry = new Geometry(new com.mitetor.weather.channel.accu.liveradarmaps.models.location.Location(location.getLatitude(), location.getLongitude()));
                    address.setFormatted_address(formatted_address);
                    address.setGeometry(geometry);
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", appContext);
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(appContext, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                    Intent intent;
                    intent = new Intent("com.droidteam.weather.location.service");
                    sendBroadcast(intent);

                    // finishFetch already calls AppUtils.refreshWidgets, so the call below
                    // runs it a second time.
                    finishFetch();

                    AppUtils.refreshWidgets(appContext);
                    // At most four decimals and no trailing zeros, so 43.653226 becomes "43.6532"
                    // and 10.5 stays "10.5"; the separator follows the default locale.
                    DecimalFormat coordinateFormat = new DecimalFormat("#.####");
                    GeoPlace geoPlace = new GeoPlace();
                    geoPlace.latitude = coordinateFormat.format(location.getLatitude());
                    geoPlace.longitude = coordinateFormat.format(location.getLongitude());
                    geoPlace.full_address_name = formatted_address;
                    geoPlace.short_address_name = short_address;
                    CountryTracker.saveGeoPlace(appContext, geoPlace);
                } catch (Exception e) {
                    // A failure while saving returns without the broadcast below.
                    return true;
                }
                return true;
            }
            // No results, or JSON that could not be parsed, ends the fetch with the broadcast
            // only.
            broadcastUpdate();
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
        }
    }


}
