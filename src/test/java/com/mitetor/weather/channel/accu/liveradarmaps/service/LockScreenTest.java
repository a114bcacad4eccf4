/*
 * Drives the lock-screen feature end to end under Robolectric. A first run through SettingActivity
 * and MainActivity caches the IP-located place's weather. The drawer toggle then starts
 * ServiceLockScreen, and a SCREEN_ON broadcast leads to LockScreen adding an overlay window whose
 * views the tests read. Robolectric only records started services, so the helpers pull each
 * started intent off the shadow application and build that service by hand. Every test except the
 * last begins with startAppAndTurnLockOn, and screenOn and overlay find the overlay by searching
 * the shadow window manager for the view holding vp_lock_screen.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.StubServerRule;
import com.mitetor.weather.channel.accu.liveradarmaps.activities.SettingActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * J16: the drawer's lock toggle starts ServiceLockScreen, screen-on shows LockScreen's overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * Action checked against every broadcast the app sent, to prove that the unlock was announced.
     */
    private static final String UNLOCK = "com.mitetor.weather.channel.accu.liveradarmaps.unlock";

    /**
     * JUnit rule that runs the server the app fetches from during each test.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();
    private Application app;
    private MainActivity activity;
    /**
     * Controller of the ServiceLockScreen built in startAppAndTurnLockOn, kept so
     * toggleOffScreenOnShowsNothing can destroy it after the app has asked for it to stop.
     */
    private ServiceController<ServiceLockScreen> lockService;
    /**
     * Weather cached for the located place; it stays null until the polling loop finds it, and the
     * overlay's texts are compared against it.
     */
    private WeatherEntity weather;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Makes Settings.canDrawOverlays report true for the whole test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void startAppAndTurnLockOn() throws Exception {
        // First run: Done saves the settings (current location on, °C), then the home screen
        // finds the place by IP and caches its weather.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.tvDone).performClick();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 250 times with 20 ms sleeps, about 5 s in all. Each pass runs queued
        // main-looper work, then reads the saved address and, once it has a geometry, looks up the
        // weather cached under that address's id. The loop stops as soon as weather is non-null.
        for (int i = 0; i < 250 && weather == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            Address place = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    new TypeToken<Address>() {
                    }.getType(), app);
            // A saved address without a geometry gives no id yet, so the lookup waits for a later
            // pass.
            if (place != null && place.getGeometry() != null)
                weather = ApplicationModules.getInstants().getWeatherData(app, ApplicationModules.getAddressId(place));
        }
        assertNotNull(weather);

        // Switching the drawer toggle on should request ServiceLockScreen; idling first lets
        // posted work run before the started intents are read.
        drawerToggle().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = nextStartedService(ServiceLockScreen.class);
        assertNotNull(started);
        // The service is built from the same intent and given onCreate, then onStartCommand with
        // flags 0 and start id 1, as the system would.
        lockService = Robolectric.buildService(ServiceLockScreen.class, started).create().startCommand(0, 1);
    }

    private ToggleButton drawerToggle() {
        return activity.findViewById(R.id.tg_lock_screen);
    }

    /**
     * Drains the shadow application's queue of started-service intents until one names the given
     * class. Intents for other services are consumed on the way, so a later call no longer sees
     * them. Returns null when the queue runs out first.
     */
    private Intent nextStartedService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        return null;
    }

    /**
     * Turns the screen on and runs the LockScreen service the receiver starts; the overlay window
     * it adds, or null.
     */
    private View screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lock = nextStartedService(LockScreen.class);
        if (lock != null) Robolectric.buildService(LockScreen.class, lock).create().startCommand(0, 1);
        return overlay();
    }

    /**
     * Null means no lock overlay is attached, which the unlock and toggle-off tests assert.
     */
    private View overlay() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.vp_lock_screen) != null) return v;
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Rounds the app's own AppUtils conversion, so the expected value follows however the app
     * turns a °F reading into what the overlay prints.
     */
    private static long celsius(double fahrenheit) {
        return Math.round(AppUtils.convertTemperature(fahrenheit));
    }

    @Test
    public void screenOnShowsPlaceWeatherInCelsius() throws Exception {
        startAppAndTurnLockOn();
        View lock = screenOn();
        assertNotNull(lock);
        // The weather is cached in °F and shown in °C, because the first run saved Celsius; each
        // field is compared after the same rounding.
        assertEquals(weather.getAddressFormatted(), text(lock, R.id.tv_address_lock));
        assertEquals(celsius(weather.getCurrently().getTemperature()), Long.parseLong(text(lock, R.id.tv_temperature_lock)));
        double min = weather.getDaily().getData().get(0).getTemperatureMin();
        double max = weather.getDaily().getData().get(0).getTemperatureMax();
        // Min and max labels are the string resource prefix followed directly by the rounded
        // number, with no separator.
        assertEquals(app.getString(R.string.min_temperature) + celsius(min), text(lock, R.id.tv_temperature_min_lock));
        assertEquals(app.getString(R.string.max_temperature) + celsius(max), text(lock, R.id.tv_temperature_max_lock));
        // The dew point has no prefix; concatenating with "" only turns the long into a String.
        assertEquals("" + celsius(weather.getCurrently().getDewPoint()), text(lock, R.id.tvDewPointLock));
    }

    @Test
    public void unlockClosesOverlayAndTheAppFollowsTheQuickSetting() throws Exception {
        startAppAndTurnLockOn();
        View lock = screenOn();
        // The quick settings turn the lock screen off; the dialog is left with back.
        lock.findViewById(R.id.iv_setting_lock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tg_lock_screen_menu).performClick();
        ShadowDialog.getLatestDialog().cancel();
        // Dragging the unlock bar across its whole width should remove the overlay and send
        // UNLOCK.
        slide(lock.findViewById(R.id.iv_unlock));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(overlay());
        boolean sent = false;
        // Any broadcast carrying the unlock action sets sent; order and count don't matter.
        for (Intent i : shadowOf(app).getBroadcastIntents()) sent |= UNLOCK.equals(i.getAction());
        assertTrue(sent);
        ImageView icon = activity.findViewById(R.id.iv_lock_home);
        // The home icon and the drawer toggle show that the app picked up the off setting made in
        // the quick dialog.
        assertEquals(R.drawable.ic_unlock_home, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(drawerToggle().isChecked());
    }

    @Test
    public void toggleOffScreenOnShowsNothing() throws Exception {
        startAppAndTurnLockOn();
        // Clicking the checked toggle brings up a confirmation dialog, and its positive button
        // confirms turning the lock off.
        drawerToggle().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first stopped service must be ServiceLockScreen. The controller is then destroyed by
        // hand, since Robolectric only records stopService.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ServiceLockScreen.class.getName(), stopped.getComponent().getClassName());
        lockService.destroy();

        // With the lock off, the screen-on broadcast must start no LockScreen, so no overlay can
        // be found.
        assertNull(screenOn());
    }

    @Test
    public void settingsToggleStartsLockServiceWithTheApp() {
        // Skips startAppAndTurnLockOn: the lock option is switched on in the first-run settings,
        // and building MainActivity alone should then start ServiceLockScreen.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tgLock_settings).performClick();
        setting.findViewById(R.id.tvDone).performClick();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nextStartedService(ServiceLockScreen.class));
    }

    /**
     * Sends a down just inside the left padding, a move to the right edge and an up there, all at
     * mid-height and 10 ms apart, mimicking one full left-to-right drag.
     */
    private static void slide(View bar) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
    }
}
