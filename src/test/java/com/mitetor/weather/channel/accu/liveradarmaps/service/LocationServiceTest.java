/*
 * Tests how the app finds and names the current location, with the rule's server answering the IP
 * lookup and reverse-geocoding calls. setUp turns the current-location setting on, grantedGpsFix
 * grants permission and plants a fresh GPS fix, and waitFor pumps the main looper until a
 * condition holds. The GPS test runs LocationService's work and then FetchAddressIntentService on
 * the intent it started, and checks the title. The denied test answers the permission request with
 * denials and expects the IP lookup's city. A Geocoder shadow fixes how an address is formatted,
 * and the offline case checks that the fetch still broadcasts its end.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.StubServerRule;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Geometry;
import com.mitetor.weather.channel.accu.liveradarmaps.network.WeatherApiUrls;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** J7: the current location, from a GPS fix or, without permission, from the IP lookup. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Rule
    public final StubServerRule server = new StubServerRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new PreferenceHelper().saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 250 rounds of idle and a 20 ms sleep, about five seconds; it returns quietly on
        // timeout, so callers assert afterwards.
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Location permission granted, and a fresh GPS fix in Sydney as the last known location. */
    private void grantedGpsFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.87);
        fix.setLongitude(151.21);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void gpsFixShowsReverseGeocodedCity() throws Exception {
        grantedGpsFix();
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first launch also asks the IP lookup; let it answer first ("city,country").
        waitFor(() -> title(activity).contains(","));

        // The job the app queued: the Play services stand-in hands on the platform fix, which is
        // sent to FetchAddressIntentService; the Robolectric geocoder knows no address, so the
        // reverse-geocoding server names it.
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        service.onHandleWork(new Intent(activity, LocationService.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), fetch.getComponent().getClassName());
        // Robolectric records started services without running them, so onHandleIntent is called
        // directly on the recorded intent.
        Robolectric.buildService(FetchAddressIntentService.class, fetch).create().get().onHandleIntent(fetch);

        // The title changes only once the server's answer has been posted to the main looper, so
        // it is polled before the final assert.
        waitFor(() -> title(activity).equals("New South Wales, Australia"));
        assertEquals("New South Wales, Australia", title(activity));
    }

    /** Denied permission: the IP lookup names the place, also after an earlier lookup timed out. */
    @Test
    public void deniedPermissionShowsIpCityAfterTimeout() throws Exception {
        String base = server.getBaseUrl();
        // With "\\A" as delimiter, Scanner returns the whole response body as one token; the key
        // is fetched first so that the test's lookup and the app's use the same key.
        String key = new Scanner(new URL(base + "/ip/key").openStream()).useDelimiter("\\A").next();
        String place = new Scanner(new URL(base + "/ip/lookup?key=" + key).openStream()).useDelimiter("\\A").next();
        JsonObject json = new Gson().fromJson(place, JsonObject.class);
        // "city,country" with no space, the exact form the title must match.
        final String expected = json.get("city").getAsString() + "," + json.get("country").getAsString();
        PreferenceHelper.saveApiKeyFindLocation(app, key);
        Address earlier = new Address("Earlier place", false);
        earlier.setGeometry(new Geometry(new com.mitetor.weather.channel.accu.liveradarmaps.models.location.Location(1, 1)));
        // An address is already held before launch, so the final title proves that the later
        // lookup replaced it.
        PreferenceHelper.saveObjectSPR(earlier, "KEY_OBJECT_ADDRESS", app);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Port 0 binds a free port; the socket accepts connections but never answers, so requests
        // there hang until they time out, and try-with-resources closes it afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            WeatherApiUrls.setBaseUrl("http://127.0.0.1:" + silent.getLocalPort());
            denyLocation(activity);
            // idleFor advances the looper clock 11 seconds and runs the tasks due in that span,
            // letting the app's wait on the silent port run out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        }
        // Back to the rule's server before the second denial, so this lookup can succeed.
        WeatherApiUrls.setBaseUrl(base);
        denyLocation(activity);
        waitFor(() -> title(activity).equals(expected));
        assertEquals(expected, title(activity));
    }

    /** The location button, then "deny" on the permission dialog it opens. */
    private static void denyLocation(MainActivity activity) {
        activity.findViewById(R.id.ivLocation).performClick();
        // The click must have requested permission with code 1004; the result is then delivered by
        // hand, with both permissions denied in the order requested.
        assertEquals(1004, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1004,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    }

    /** A geocoder that knows one three-line address everywhere. */
    @Implements(Geocoder.class)
    public static class ThreeLineGeocoder {
        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            android.location.Address address = new android.location.Address(Locale.US);
            address.setAddressLine(0, "1 Main St");
            address.setAddressLine(1, "Springfield");
            address.setAddressLine(2, "United States");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ThreeLineGeocoder.class)
    public void geocoderAddressIsItsLastTwoLinesInOrder() {
        // One-element arrays let the anonymous receiver write results that the test method reads
        // afterwards.
        final Bundle[] result = new Bundle[1];
        final int[] code = new int[1];
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.8);
        fix.setLongitude(-89.6);
        Intent intent = new Intent(app, FetchAddressIntentService.class)
                .putExtra("com.mitetor.weather.channel.accu.liveradarmaps.LOCATION_DATA_EXTRA", fix)
                .putExtra("com.mitetor.weather.channel.accu.liveradarmaps.RECEIVER", new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        code[0] = resultCode;
                        result[0] = resultData;
                    }
                });
        Robolectric.buildService(FetchAddressIntentService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, code[0]);
        // Of the three lines the first is dropped and the other two are joined by ", ", giving
        // "Springfield, United States".
        assertEquals("Springfield, United States",
                result[0].getString("com.mitetor.weather.channel.accu.liveradarmaps.RESULT_DATA_KEY"));
    }

    /** A fix that the geocoder can't name, with the network gone, still ends in the fetch's broadcast. */
    @Test
    public void offlineFixWithoutAddressEndsTheFetch() throws Exception {
        grantedGpsFix();
        // A null active network makes the device look offline; without the ThreeLineGeocoder
        // shadow, the geocoder finds no address.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        service.onHandleWork(new Intent(app, LocationService.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent fetch = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FetchAddressIntentService.class, fetch).create().get().onHandleIntent(fetch);
        // Searches every broadcast sent so far for the location-service action; the check runs
        // again after waitFor, because waitFor returns on timeout without failing.
        Callable<Boolean> ended = () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.droidteam.weather.location.service".equals(sent.getAction()));
        waitFor(ended);
        assertTrue(ended.call());
    }
}
