package com.mitetor.weather.channel.accu.liveradarmaps;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mitetor.weather.channel.accu.liveradarmaps.network.WeatherApiUrls;
import com.mitetor.weather.channel.accu.liveradarmaps.stub.StubWeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubWeatherServer server;

    @Before
    public void startServer() throws Exception {
        server = StubWeatherServer.start(0);
        WeatherApiUrls.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsLookedUpCity() throws Exception {
        com.mitetor.weather.channel.accu.liveradarmaps.activities.SettingActivity setting = Robolectric.buildActivity(com.mitetor.weather.channel.accu.liveradarmaps.activities.SettingActivity.class).setup().get();
        setting.findViewById(com.mitetor.weather.channel.accu.liveradarmaps.pro.R.id.tvDone).performClick();
        android.content.Intent next = shadowOf(setting).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        dump(activity.getWindow().getDecorView(), "");
        System.out.println("pager items " + activity.getPager().getAdapter().getCount() + " cur " + activity.getPager().getCurrentItem());
    }
    static void dump(android.view.View v, String ind) {
        if (!v.isShown()) return;
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }
}
