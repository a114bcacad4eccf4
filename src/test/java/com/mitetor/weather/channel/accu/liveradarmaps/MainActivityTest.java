/*
 * Two launches of MainActivity against the stub weather server, each checking the home pager's
 * page count and what is visible once the main looper has run. The first goes through the
 * first-run setup screen and waits for the IP-located city to become the title. The second starts
 * offline, follows the offline dialog to settings and comes back online with only the ad page.
 */
package com.mitetor.weather.channel.accu.liveradarmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitetor.weather.channel.accu.liveradarmaps.activities.SettingActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void firstRunShowsPageOfLookedUpCity() throws Exception {
        // The expected title comes from the same server the app uses: a key is fetched first, then
        // the lookup; joining "Paris" and "France" would give "Paris,France".
        JsonObject place = new JsonParser().parse(get("/ip/lookup?key=" + get("/ip/key"))).getAsJsonObject();
        String city = place.get("city").getAsString() + "," + place.get("country").getAsString();

        // First run: setup's Done opens the home screen, without location permission (no GPS).
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvDone).performClick();
        Intent home = shadowOf(setting).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        TextView title = activity.findViewById(R.id.tvTitle);
        View splash = activity.findViewById(R.id.rl_splash);
        // Up to 250 rounds of 100 ms looper time, 25 s in all, each with a 20 ms real sleep so the
        // server's replies on other threads can arrive; stops once the splash is hidden and the
        // title matches.
        for (int i = 0; i < 250 && (splash.isShown() || !city.equals(title.getText().toString())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        assertEquals(city, title.getText().toString());
        // The city's page and the ad page, with a wrap-around page on each side; the city's is shown.
        assertEquals(4, activity.getPager().getAdapter().getCount());
        // Item 1 is the first real page, the city's.
        assertEquals(1, activity.getPager().getCurrentItem());
        assertFalse(splash.isShown());
    }

    @Test
    public void onlyPageGetsItsAddressOnReturnFromWifiSettings() {
        // No saved place and current location off: the ad entry is the one page. Offline at launch.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be brought back later.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ten seconds of looper time lets the launch reach the offline dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button has started an activity for result; its intent is reused to send the
        // answer back.
        Intent wifi = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(network).setActiveNetworkInfo(online);
        // The network is restored first, so the activity is online when the cancelled result
        // arrives.
        shadowOf(activity).receiveResult(wifi, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        // With one page the pager has no wrap-around pages.
        assertEquals(1, activity.getPager().getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_adsview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_home_weather).getVisibility());
    }

    private String get(String path) throws Exception {
        try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
            // Using the start of input as delimiter makes next return the whole response body.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
