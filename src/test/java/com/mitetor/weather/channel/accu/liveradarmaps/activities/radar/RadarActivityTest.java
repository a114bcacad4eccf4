/*
 * Opens RadarActivity for Paris, with its name and coordinates in the intent, and checks the radar
 * WebView through its shadow. lastUrl returns the most recent loadUrl target, which covers both
 * full page loads and the javascript: calls that switch the overlay. Wind and precipitation units
 * come from preferences saved before open is called.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    private RadarActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadarActivity.class)
                .putExtra("ADDRESS_NAME", "Paris, France")
                .putExtra("ADDRESS_LAT", 48.85)
                .putExtra("ADDRESS_LNG", 2.35);
        // setup takes the activity through create, start and resume, so the first page load has
        // been requested when it returns.
        return Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
    }

    private String lastUrl(RadarActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    @Test
    public void firstOpenLoadsWindPageForThePlaceInChosenUnits() {
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", RuntimeEnvironment.getApplication());
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", 0, RuntimeEnvironment.getApplication());
        RadarActivity activity = open();

        String url = lastUrl(activity);
        // With wind unit 0 the URL asks for km/h, and the coordinates match those in the intent.
        assertTrue(url, url.contains("lat=48.85&lng=2.35&overlay=wind&metricWind=kmh"));
        assertEquals("Paris, France", ((TextView) activity.findViewById(R.id.tv_address_radar)).getText().toString());
        assertEquals("Wind", ((TextView) activity.findViewById(R.id.tv_type_radar)).getText().toString());
    }

    @Test
    public void mapShowsAgainAfterEachPageLoad() {
        RadarActivity activity = open();
        WebView web = activity.findViewById(R.id.web_view_radar);
        // This is the client the activity registered on the WebView; calling its callbacks
        // directly plays the page events the test needs.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The radar page, then a link followed inside it.
        for (String url : new String[]{lastUrl(activity), "http://radar.example/en/radar-mobile?lat=1&lng=2"}) {
            // The map stays hidden while a page loads.
            client.onPageStarted(web, url, null);
            assertEquals(View.INVISIBLE, web.getVisibility());
            client.onPageFinished(web, url);
            // Runs pending main-looper tasks, so any work queued by onPageFinished has happened
            // before visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The URL as message tells which of the two loads failed.
            assertEquals(url, View.VISIBLE, web.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.rl_progress).getVisibility());
        }
    }

    @Test
    public void choosingRainFromTheMenuSwitchesOverlayInChosenUnit() {
        PreferenceHelper.saveIntSPR("key_precipitation_unit", 1, RuntimeEnvironment.getApplication());
        RadarActivity activity = open();

        activity.findViewById(R.id.iv_drop_menu).performClick();
        RecyclerView menu = activity.findViewById(R.id.rv_drop_menu);
        // Robolectric does no layout on its own; measuring and laying out the list binds its rows,
        // so the holder at position 1 exists.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 2000);
        menu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_type_radar_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Switching to rain runs a JavaScript call on the loaded page instead of loading a new
        // page, and precipitation unit 1 gives inches.
        assertEquals("javascript:W.overlays.rain.setMetric('in')", lastUrl(activity));
        assertEquals("Rain and snow", ((TextView) activity.findViewById(R.id.tv_type_radar)).getText().toString());
        // The choice is also saved for the next opening.
        assertEquals("RAIN", PreferenceHelper.getRadarType(activity));
    }
}
