/*
 * Places the app's home-screen widgets through Robolectric's shadow AppWidgetManager, with New
 * York and London saved as places, and drives their refresh work to the end. The JobsWithWork
 * shadow collects the intents enqueued to the job scheduler. await idles the main looper and, when
 * asked, runs each collected intent's service onHandleWork by hand until a condition holds or 5 s
 * pass. showsNextAndOpens is the shared check for the four provider classes; the remaining tests
 * cover a failed fetch, an offline refresh, clock ticks, the clock receiver and one job refreshing
 * two places. Expected temperatures are fetched from the server directly and converted the way the
 * widgets show them.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.StubServerRule;
import com.mitetor.weather.channel.accu.liveradarmaps.activities.SettingActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.Preference;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Geometry;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Location;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.receiver.ClockReceiver;
import com.mitetor.weather.channel.accu.liveradarmaps.service.WidgetService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The four widgets placed through AppWidgetManager with two saved places, New York then London,
 * their refresh jobs run against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetProvidersTest.JobsWithWork.class)
public class WidgetProvidersTest {

    /**
     * Robolectric's job scheduler drops the work item JobIntentService.enqueueWork gives it; this
     * one keeps its intent, so the test can run the job as the system would.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobsWithWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so the shadow and the test share one list. setUp clears it before each test so
         * that leftover intents from an earlier test are not run.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is recorded before delegating, so the normal scheduling still happens.
            // await takes items from the front, so jobs run in the order they were enqueued.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    @Rule
    public final StubServerRule server = new StubServerRule();
    private Application app;
    /**
     * Shadow of the app's AppWidgetManager; it creates the widgets and returns the views they were
     * last given.
     */
    private ShadowAppWidgetManager widgets;
    /**
     * Activity intent captured from a widget tap in showsNextAndOpens; widgetProvider replays it
     * into SettingActivity.
     */
    private Intent tap;

    @Before
    public void setUp() throws Exception {
        JobsWithWork.work.clear();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The saved order matters: new widgets show the first place, and next moves them to the
        // second.
        addPlace("New York", 40.7128, -74.006);
        addPlace("London", 51.5074, -0.1278);
    }

    @Test
    public void widgetProvider() throws Exception {
        showsNextAndOpens(WidgetProvider.class, R.layout.view_widget, R.id.ll_widget);
        // With KEY_REMEMBER set, SettingActivity opened from the tapped intent must forward to
        // MainActivity with the London extra.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        Robolectric.buildActivity(SettingActivity.class, tap).setup();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("London", home.getStringExtra("KEY_LOCATION_WIDGET"));
    }

    @Test
    public void widgetProviderTrans() throws Exception {
        showsNextAndOpens(WidgetProviderTrans.class, R.layout.view_widget_trans, R.id.ll_widget);
    }

    @Test
    public void newWidgetProviderTrans() throws Exception {
        showsNextAndOpens(NewWidgetProviderTrans.class, R.layout.view_widget_new_trans, R.id.ll_widget);
    }

    @Test
    public void kWidgetProvider() throws Exception {
        View view = showsNextAndOpens(KWidgetProvider.class, R.layout.layout_kwidget, R.id.main_view);
        // The displayed text is the assertion message, so a failure shows it; the pattern accepts
        // one to three digits followed by a percent sign.
        assertTrue(text(view, R.id.hudimity), text(view, R.id.hudimity).matches("\\d{1,3}%"));
    }

    /** A failed fetch ends the spinner; refresh shows it until the data is in. */
    @Test
    public void refreshAfterFailedFetch() throws Exception {
        // Stopping the server first makes the initial fetch fail. The first await runs no jobs, so
        // the spinner is seen while the refresh is still pending.
        server.stop();
        int id = place(WidgetProvider.class, R.layout.view_widget, 1)[0];
        await(() -> spinner(id) == View.VISIBLE, false);
        // Once the jobs run against the stopped server, the spinner must be gone and the address
        // must read "--".
        await(() -> spinner(id) == View.GONE && text(widgets.getViewFor(id), R.id.tv_address_widget).equals("--"), true);
        // Restarted so that the refresh tapped next can succeed.
        server.start();
        widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
        await(() -> spinner(id) == View.VISIBLE, false);
        await(() -> spinner(id) == View.GONE && shows(id, "New York"), true);
    }

    /** A refresh tapped offline ends the spinner and gives the refresh button back. */
    @Test
    public void refreshOfflineGivesButtonBack() throws Exception {
        int id = place(WidgetProvider.class, R.layout.view_widget, 1)[0];
        await(() -> shows(id, "New York"), true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
        await(() -> spinner(id) == View.VISIBLE, false);
        // Success means the spinner is gone and the refresh button is visible again.
        await(() -> spinner(id) == View.GONE
                && widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).getVisibility() == View.VISIBLE, true);
    }

    /** Each minute's tick redraws the clock, in the format chosen meanwhile. */
    @Test
    public void clockTicks() throws Exception {
        int id = place(WidgetProvider.class, R.layout.view_widget, 1)[0];
        await(() -> shows(id, "New York"), true);
        // The default is a 24-hour HH:mm clock. After the 12-hour preference is saved, a TIME_TICK
        // must redraw it with an AM/PM suffix, such as "03:07 PM".
        assertTrue(text(widgets.getViewFor(id), R.id.tv_date_time).matches("\\d\\d:\\d\\d"));
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", app);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        await(() -> text(widgets.getViewFor(id), R.id.tv_date_time).matches("\\d\\d:\\d\\d [AP]M"), true);
    }

    /**
     * Two copies show the first place and its stub temperature; next moves only the copy tapped
     * to the second place, and a tap opens the app on it.
     */
    private View showsNextAndOpens(Class<? extends AppWidgetProvider> provider, int layout, int root) throws Exception {
        // Two copies of the same provider let the test check that next on one copy leaves the
        // other on New York.
        int[] ids = place(provider, layout, 2);
        await(() -> shows(ids[0], "New York") && shows(ids[1], "New York"), true);
        // A tolerance of 1 °C allows the widget's rounding to differ slightly from the test's
        // conversion.
        assertEquals(stubCelsius(40.7128, -74.006), Double.parseDouble(text(widgets.getViewFor(ids[0]), R.id.tv_temperature_widget)), 1);

        widgets.getViewFor(ids[0]).findViewById(R.id.iv_next_widget).performClick();
        await(() -> shows(ids[0], "London"), true);
        assertTrue(shows(ids[1], "New York"));

        // Tapping the widget root must launch SettingActivity with the place now shown; the intent
        // is kept in tap.
        widgets.getViewFor(ids[0]).findViewById(root).performClick();
        tap = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("London", tap.getStringExtra("KEY_LOCATION_WIDGET"));
        return widgets.getViewFor(ids[0]);
    }

    private int[] place(Class<? extends AppWidgetProvider> provider, int layout, int copies) {
        // Robolectric hands an explicit APPWIDGET_UPDATE to every receiver with that action, so the
        // other providers' manifest receivers are taken off to keep each widget to its own provider.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Only other AppWidgetProvider receivers are removed; the provider under test and
            // receivers that are not widgets stay registered.
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider && wrapper.broadcastReceiver.getClass() != provider) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        // Returns the new widget ids, one per copy.
        return widgets.createWidgets(provider, layout, copies);
    }

    /**
     * Like Callable but returning a primitive boolean, so the lambdas can throw checked
     * exceptions.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper, and the widget jobs enqueued meanwhile if runJobs, until done (5 s). */
    private void await(Condition done, boolean runJobs) throws Exception {
        // Wall-clock deadline of 5 s; the thread sleeps 20 ms between passes so replies on other
        // threads can arrive.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Drains from the front, including jobs enqueued by the jobs run during the same pass.
            while (runJobs && !JobsWithWork.work.isEmpty()) {
                Intent work = JobsWithWork.work.remove(0);
                // The service class comes from the work intent's component. onHandleWork is called
                // reflectively on a created service, which is destroyed after each item.
                ServiceController<?> service = Robolectric.buildService(
                        Class.forName(work.getComponent().getClassName()).asSubclass(android.app.Service.class)).create();
                ReflectionHelpers.callInstanceMethod(service.get(), "onHandleWork",
                        ReflectionHelpers.ClassParameter.from(Intent.class, work));
                service.destroy();
            }
            if (done.holds()) return;
        }
        // Reaching the deadline without the condition holding fails the test.
        throw new AssertionError("timed out");
    }

    private boolean shows(int id, String place) {
        View view = widgets.getViewFor(id);
        // A place counts as shown only once the temperature is non-empty, so an address set early
        // is not enough.
        return place.equals(text(view, R.id.tv_address_widget)) && !text(view, R.id.tv_temperature_widget).isEmpty();
    }

    private int spinner(int id) {
        return widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private long stubCelsius(double lat, double lng) throws Exception {
        // Reads the server's forecast for the coordinates directly, for example
        // /forecast/40.7128,-74.006, and converts its currently.temperature the way the widgets
        // do.
        try (InputStreamReader in = new InputStreamReader(new URL(server.getBaseUrl() + "/forecast/" + lat + "," + lng).openStream())) {
            return celsius(JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("currently").get("temperature").getAsDouble());
        }
    }

    /** A °F reading as the widgets show it in °C: rounded, converted and rounded again. */
    private static long celsius(double fahrenheit) {
        // For example, 68.4 °F rounds to 68, and (68 − 32) × 5 / 9.0 = 20.0 gives 20; 69.6 rounds
        // to 70, giving 21.11 and so 21.
        return Math.round((Math.round(fahrenheit) - 32) * 5 / 9.0);
    }

    private void addPlace(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.addAddress(app, address);
    }

    /** The clock receiver the application registered at its start is the one taken off. */
    @Test
    public void clockReceiverUnregisters() {
        // After the call, no registered receiver may still be a ClockReceiver.
        WidgetStateStore.unregisterClockReceiver(app);
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver instanceof ClockReceiver);
        }
    }

    /** One widget job asked for both places in a row saves each place's own weather. */
    @Test
    public void oneJobRefreshingTwoPlaces() throws Exception {
        // The service is created but never started. onHandleWork is called directly twice in a
        // row, with refresh extras for each place key.
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        String[] ids = {"40.7128,-74.006", "51.5074,-0.1278"};
        for (String key : ids) {
            ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class,
                    new Intent().putExtra("WIDGET_REFRESH", "WIDGET_REFRESH").putExtra("ADDRESS_ENTITY_ID", key)));
        }
        long newYork = stubCelsius(40.7128, -74.006), london = stubCelsius(51.5074, -0.1278);
        // Polls without running collected jobs; each key's cached °C must equal its own server
        // value, so one place's reply saved under the other's key would fail.
        await(() -> savedCelsius(ids[0]) == newYork && savedCelsius(ids[1]) == london, false);
    }

    private long savedCelsius(String key) {
        WeatherEntity saved = ApplicationModules.getInstants().getWeatherData(app, key);
        // Long.MIN_VALUE marks "nothing cached yet"; no converted reading equals it, so await
        // keeps polling.
        return saved == null ? Long.MIN_VALUE : celsius(saved.getCurrently().getTemperature());
    }
}
