package com.mitetor.weather.channel.accu.liveradarmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitetor.weather.channel.accu.liveradarmaps.activities.SettingActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        JsonObject place = new JsonParser().parse(get("/ip/lookup?key=" + get("/ip/key"))).getAsJsonObject();
        String city = place.get("city").getAsString() + "," + place.get("country").getAsString();

        // First run: setup's Done opens the home screen, without location permission (no GPS).
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvDone).performClick();
        Intent home = shadowOf(setting).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        TextView title = activity.findViewById(R.id.tvTitle);
        View splash = activity.findViewById(R.id.rl_splash);
        for (int i = 0; i < 250 && (splash.isShown() || !city.equals(title.getText().toString())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        assertEquals(city, title.getText().toString());
        // The city's page and the ad page, with a wrap-around page on each side; the city's is shown.
        assertEquals(4, activity.getPager().getAdapter().getCount());
        assertEquals(1, activity.getPager().getCurrentItem());
        assertFalse(splash.isShown());
    }

    private String get(String path) throws Exception {
        try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
