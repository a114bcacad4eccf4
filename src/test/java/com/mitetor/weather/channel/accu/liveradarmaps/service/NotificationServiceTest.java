package com.mitetor.weather.channel.accu.liveradarmaps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.Preference;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Geometry;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Location;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.network.WeatherApiUrls;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.stub.StubWeatherServer;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private StubWeatherServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StubWeatherServer.start(0);
        WeatherApiUrls.setBaseUrl(server.getBaseUrl());
        Address address = new Address();
        address.setFormatted_address("New York");
        address.setGeometry(new Geometry(new Location(40.7128, -74.006)));
        Preference.addAddress(app, address);
        WeatherEntity cached = AppUtils.parseWeatherEntity(
                "{\"currently\":{\"temperature\":68,\"summary\":\"Clear\",\"icon\":\"clear-day\"}}");
        cached.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstants().saveWeatherData(app, "40.7128,-74.006", cached);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void drawerToggleOnPostsOngoingWeatherAndOffRemovesIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.tg_notifi_ongoing).performClick();

        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !NotificationService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 250 && shadowOf(manager).getNotification(1122) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Notification notification = shadowOf(manager).getNotification(1122);
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("New York", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("20°C (Clear)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        activity.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertNull(shadowOf(manager).getNotification(1122));
    }
}
