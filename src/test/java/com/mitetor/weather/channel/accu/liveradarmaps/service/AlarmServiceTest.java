/*
 * Tests the morning weather notification for a saved New York place. fireMorningAlarm sets the
 * morning reminder on the NotificationSetting screen to the current hour and turns it on. It then
 * sends the scheduled alarm's PendingIntent, runs the AlarmService that this starts, and waits for
 * notification 1100. One test seeds the cache, so the cached reading is posted; the other leaves
 * it empty, so the service fetches from the rule's server and saves the result.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mitetor.weather.channel.accu.liveradarmaps.StubServerRule;
import com.mitetor.weather.channel.accu.liveradarmaps.activities.NotificationSetting;
import com.mitetor.weather.channel.accu.liveradarmaps.activities.NotificationSettingTest;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.Preference;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Geometry;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Location;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    @Rule
    public final StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Address address = new Address();
        address.setFormatted_address("New York");
        address.setGeometry(new Geometry(new Location(40.7128, -74.006)));
        // The tests read and write this place's weather under "40.7128,-74.006", its coordinates
        // joined by a comma.
        Preference.addAddress(app, address);
    }

    /**
     * Sets the morning reminder to the current hour (AlarmService acts only in the alarm's hour),
     * turns the reminder on, fires the morning alarm and runs the service it starts.
     */
    static Notification fireMorningAlarm(Application app) throws Exception {
        // In the last ten seconds of an hour the test waits, 500 ms at a time, until the hour
        // turns, so the hour picked below is still current when the service checks it.
        while (Calendar.getInstance().get(Calendar.MINUTE) == 59 && Calendar.getInstance().get(Calendar.SECOND) > 50) {
            Thread.sleep(500);
        }
        NotificationSetting screen = Robolectric.buildActivity(NotificationSetting.class).setup().get();
        // Minute 0 of the current hour; the service acts only within the alarm's hour, so this
        // reminder qualifies for the rest of the hour.
        NotificationSettingTest.pick(screen, R.id.layout_morning_notify, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 0);
        screen.findViewById(R.id.toggle_notiff_show).performClick();
        NotificationSettingTest.alarm(screen, 111).operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) delivers the recorded intent with no flags and start id 1.
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The post may follow a network fetch, so the notification is polled for rather than read
        // at once.
        NotificationServiceTest.waitFor(() -> shadowOf(manager).getNotification(1100) != null);
        return shadowOf(manager).getNotification(1100);
    }

    @Test
    public void morningAlarmPostsCachedWeather() throws Exception {
        WeatherEntity cached = AppUtils.parseWeatherEntity(
                "{\"currently\":{\"temperature\":68,\"summary\":\"Clear\",\"icon\":\"clear-day\"}}");
        cached.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstants().saveWeatherData(app, "40.7128,-74.006", cached);

        Notification notification = fireMorningAlarm(app);
        assertNotNull(notification);
        assertEquals("New York", notification.extras.getString(Notification.EXTRA_TITLE));
        // 68 °F converts as (68 - 32) * 5 / 9 = 20, so with summary Clear the text is "20°C
        // (Clear)".
        assertEquals("20°C (Clear)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void withoutCachedWeatherTheAlarmFetchesAndPosts() throws Exception {
        Notification notification = fireMorningAlarm(app);
        assertNotNull(notification);
        WeatherEntity saved = ApplicationModules.getInstants().getWeatherData(app, "40.7128,-74.006");
        assertNotNull(saved);
        // Same conversion as the cached test: 70 °F gives 21.1, rounded to 21, so the text must
        // start with "21°C (".
        long celsius = Math.round((saved.getCurrently().getTemperature() - 32) * 5 / 9);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(celsius + "°C ("));
    }
}
