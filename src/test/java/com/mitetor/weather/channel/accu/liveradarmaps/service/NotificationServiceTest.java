/*
 * Checks the ongoing weather notification switched from the drawer. setUp saves New York as the
 * place, and MainActivity loads and caches its weather from the server. Each drawer toggle starts
 * NotificationService, which the test runs by hand because Robolectric only records started
 * services. The notification posted under id 1122 is then read from the shadow
 * NotificationManager, and its text is compared against the cached °F reading, first in °C and
 * then in °F.
 */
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
import com.mitetor.weather.channel.accu.liveradarmaps.StubServerRule;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.Preference;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Geometry;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Location;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Rule
    public final StubServerRule server = new StubServerRule();
    /**
     * Assigned when the test instance is constructed, before the rule and setUp run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The coordinates 40.7128,-74.006 are also the key the test later reads this place's
        // cached weather under.
        Address address = new Address();
        address.setFormatted_address("New York");
        address.setGeometry(new Geometry(new Location(40.7128, -74.006)));
        Preference.addAddress(app, address);
    }

    /** Idles the main looper until the condition holds, for at most 5 s. */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Up to 250 passes with 20 ms sleeps, about 5 s. On timeout it returns silently, so the
        // caller's assertions are what fail.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the NotificationService the app last started and returns what it posts as 1122. */
    Notification runStartedService(NotificationManager manager) throws Exception {
        Intent started;
        // Skips started intents for other services; if none is a NotificationService, started ends
        // as null and the assertion fails.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !NotificationService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        // Created and then started with flags 0 and start id 1, after which the manager is polled
        // until id 1122 is posted; the return is null if that never happens.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        waitFor(() -> shadowOf(manager).getNotification(1122) != null);
        return shadowOf(manager).getNotification(1122);
    }

    @Test
    public void drawerTogglePostsOngoingWeatherFollowsUnitAndOffRemovesIt() throws Exception {
        // KEY_REMEMBER is saved before MainActivity is built, so its setup already sees it.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home page loads and stores the place's weather from the server.
        waitFor(() -> ApplicationModules.getInstants().getWeatherData(app, "40.7128,-74.006") != null);
        // The reading is kept in °F. The expected °C is (F − 32) × 5 / 9 rounded; for example,
        // 68.4 °F gives 20.22, so the text must start with "20°C (".
        double fahrenheit = ApplicationModules.getInstants().getWeatherData(app, "40.7128,-74.006")
                .getCurrently().getTemperature();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        activity.findViewById(R.id.tg_notifi_ongoing).performClick();
        Notification notification = runStartedService(manager);
        assertNotNull(notification);
        // FLAG_ONGOING_EVENT marks the notification as ongoing.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("New York", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith(Math.round((fahrenheit - 32) * 5 / 9) + "°C ("));

        // Toggling the unit starts the service again; the new text must start with the rounded °F
        // reading, for example "68°F (" for 68.4.
        activity.findViewById(R.id.tgTemperature).performClick();
        notification = runStartedService(manager);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith(Math.round(fahrenheit) + "°F ("));

        // Switching the toggle off must cancel id 1122 with no service being run here.
        activity.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertNull(shadowOf(manager).getNotification(1122));
    }
}
