/*
 * Tests the daily weather news. With the feature on and the app in the background, the scheduled
 * alarm starts DailyNewsDIalogActivity, which queues GetDataService, and that work shows a dialog
 * with the first saved place's weather. setUp saves two places and the Fahrenheit unit and clears
 * JobIntentService's static enqueuer map. fireAlarmAndWaitForDialog walks the alarm, activity, job
 * and worker steps in order and returns the dialog once it is showing. The tests check the
 * dialog's content, where its buttons lead, the date in the place's zone, that turning the feature
 * off cancels it, and that cached weather keeps its saved time.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.StubServerRule;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.Preference;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Geometry;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Location;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.network.BaseApplication;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DailyNewsTest {

    @Rule
    public final StubServerRule server = new StubServerRule();
    private Application app;
    private Address paris;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        paris = place("Paris, France", 48.8566, 2.3522);
        // Paris is added first; the assertions expect the first saved place, not Tokyo, to be
        // shown.
        Preference.addAddress(app, paris);
        Preference.addAddress(app, place("Tokyo, Japan", 35.6762, 139.6503));
        // The user has left the app (MainActivity.onPause).
        BaseApplication.setInBackground();
        // JobIntentService keeps, in a static map, the JobScheduler of the application it first
        // enqueued for; each test has a new application.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private, so reflection opens it; clearing the map makes the next enqueue
        // build a new enqueuer for this test's application.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** Fires the daily alarm and runs what it starts, as the system would; returns the news dialog. */
    private Dialog fireAlarmAndWaitForDialog() throws Exception {
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertNotNull("daily news alarm set", alarm);
        shadowOf(alarmManager).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DailyNewsDIalogActivity.class.getName(), started.getComponent().getClassName());
        // Only create() runs, which is enough for the activity to queue the job checked next; it
        // is never resumed.
        Robolectric.buildActivity(DailyNewsDIalogActivity.class, started).create();
        // The pending job under id 103100 must name GetDataService, or the worker run below would
        // not be the work the alarm asked for.
        assertEquals(GetDataService.class.getName(), app.getSystemService(JobScheduler.class)
                .getPendingJob(103100).getService().getClassName());
        // JobIntentService hands the work to a thread of its own.
        GetDataService service = Robolectric.buildService(GetDataService.class).create().get();
        Thread worker = new Thread(() -> service.onHandleWork(new Intent(app, GetDataService.class)));
        worker.start();
        // join waits until onHandleWork finishes on its thread, so any fetch and save it does are
        // complete before the main looper is pumped.
        worker.join();
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each round idles the main looper first, since the dialog is shown there; only a
            // showing dialog counts, so an earlier dismissed one is never returned.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no weather news dialog");
    }

    @Test
    public void alarmInBackgroundShowsFirstPlaceWeather() throws Exception {
        DailyNewsPrefs.setWeatherNewsEnabled(app, true);
        Dialog dialog = fireAlarmAndWaitForDialog();

        // The weather is read back under Paris's address id, so the expected values follow
        // whatever the server returned.
        WeatherEntity saved = ApplicationModules.getInstants().getWeatherData(app, ApplicationModules.getAddressId(paris));
        assertEquals("Paris, France", ((TextView) dialog.findViewById(R.id.tv_address_name)).getText().toString());
        assertEquals(String.valueOf(Math.round(saved.getCurrently().getTemperature())),
                ((TextView) dialog.findViewById(R.id.tvTemperature)).getText().toString());
        String rain = ((TextView) dialog.findViewById(R.id.tv_rain_probability)).getText().toString();
        // The probability is a fraction: 0.37 gives 37, so the text must end in "37%"; the text
        // doubles as the failure message to show the whole line.
        assertTrue(rain, rain.endsWith(Math.round(saved.getCurrently().getPrecipProbability() * 100) + "%"));
    }

    @Test
    public void buttonsOpenTheApp() throws Exception {
        DailyNewsPrefs.setWeatherNewsEnabled(app, true);
        Dialog dialog = fireAlarmAndWaitForDialog();
        dialog.findViewById(R.id.btn_more_details).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.hasExtra("OPEN_APP_SETTINGS"));

        // The next day's alarm finds the weather cached.
        dialog = fireAlarmAndWaitForDialog();
        // The first dialog was dismissed by its button, so this is the newly shown one; the
        // settings link must open MainActivity with OPEN_APP_SETTINGS.
        dialog.findViewById(R.id.tv_link_app_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.hasExtra("OPEN_APP_SETTINGS"));
    }

    /** A place a day ahead of the device shows its own date (the stub gives 0, 179 the zone +12). */
    @Test
    public void dateIsThePlacesOwn() throws Exception {
        Preference.removeAddressInDB(app, "Paris, France");
        Preference.removeAddressInDB(app, "Tokyo, Japan");
        Preference.addAddress(app, place("Pacific", 0, 179));
        TimeZone device = TimeZone.getDefault();
        // Etc/GMT+12 is UTC-12 under the zone database's reversed sign, and the expected date uses
        // Etc/GMT-12, UTC+12: at 10:00 UTC the device reads 22:00 of the previous day while the
        // place reads 22:00 of the current one, so the dates always differ by one day.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        try {
            DailyNewsPrefs.setWeatherNewsEnabled(app, true);
            Dialog dialog = fireAlarmAndWaitForDialog();
            java.text.DateFormat date = DateFormat.getMediumDateFormat(app);
            SimpleDateFormat day = new SimpleDateFormat("EEE");
            date.setTimeZone(TimeZone.getTimeZone("Etc/GMT-12"));
            day.setTimeZone(date.getTimeZone());
            long now = System.currentTimeMillis();
            // Expected text is the short weekday, a comma and space, then the medium date, both in
            // the place's zone.
            assertEquals(day.format(now) + ", " + date.format(now),
                    ((TextView) dialog.findViewById(R.id.tvDate)).getText().toString());
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void featureOffShowsNothing() {
        DailyNewsPrefs.setWeatherNewsEnabled(app, true);
        // Enabling first ensures there was an alarm to cancel, so the null below shows that
        // turning off removed it.
        DailyNewsPrefs.setWeatherNewsEnabled(app, false);
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        // An alarm already on its way when the user turned the feature off.
        app.sendBroadcast(new Intent(app, ScreenStateReceiver.class).putExtra("seAlarmClock", "seAlarmClock"));
        // idle delivers the broadcast; the receiver must then have started no activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Weather cached 10 minutes ago is shown and keeps its time, so it still goes stale. */
    @Test
    public void cachedWeatherKeepsItsTime() throws Exception {
        DailyNewsPrefs.setWeatherNewsEnabled(app, true);
        // Dismissed so the second fire's polling can't return this dialog; this first fire leaves
        // Paris's weather cached.
        fireAlarmAndWaitForDialog().dismiss();
        String key = ApplicationModules.getAddressId(paris);
        WeatherEntity cached = ApplicationModules.getInstants().getWeatherData(app, key);
        // 600,000 ms before now.
        long tenMinutesAgo = System.currentTimeMillis() - 10 * 60 * 1000L;
        cached.setUpdatedTime(tenMinutesAgo);
        ApplicationModules.getInstants().saveWeatherData(app, key, cached);
        fireAlarmAndWaitForDialog();
        // Had the cached weather been saved again with the current time, this would no longer
        // equal the backdated value.
        assertEquals(tenMinutesAgo, ApplicationModules.getInstants().getWeatherData(app, key).getUpdatedTime());
    }
}
