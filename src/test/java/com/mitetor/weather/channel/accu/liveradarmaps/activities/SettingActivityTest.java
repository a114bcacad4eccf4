/*
 * Drives SettingActivity by clicks and checks what Done saves and where it leads. Units are stored
 * as the strings "true" and "false" through PreferenceHelper and are saved before the activity is
 * built. Done writes KEY_REMEMBER, starts MainActivity and finishes. Once KEY_REMEMBER is "true",
 * a later launch forwards to MainActivity at once. The reminder test borrows evening and
 * assertRemindersAhead from NotificationSettingTest.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void doneSavesChosenUnitsAndOpensHome() {
        // Saved °F and 12 h, so choosing °C and 24 h changes them.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", RuntimeEnvironment.getApplication());
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", RuntimeEnvironment.getApplication());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // Clicking a row opens its dropdown; option then finds the entry by its text inside
        // popup_parrent.
        activity.findViewById(R.id.layout_temp_setting).performClick();
        option(activity, "C").performClick();
        activity.findViewById(R.id.layout_time_setting).performClick();
        option(activity, "24 hour").performClick();
        // The row already shows the new unit before Done saves anything.
        assertEquals("C", ((TextView) activity.findViewById(R.id.txt_temp_setting)).getText().toString());
        activity.findViewById(R.id.tvDone).performClick();
        // Drains tasks pending on the main looper, so the work started by Done has run before the
        // started activity and the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("false", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", activity));
        assertEquals("false", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", activity));
        // Done also sets the flag that makes later launches skip this screen, as the last test
        // shows.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_REMEMBER", activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneAfterTheReminderSlotsSchedulesThemForTomorrow() {
        TimeZone zone = NotificationSettingTest.evening();
        try {
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            // Switches reminders on from this screen; after Done the three alarms must lie within
            // the coming day, not in the past.
            activity.findViewById(R.id.tgNotifi_settings).performClick();
            activity.findViewById(R.id.tvDone).performClick();
            NotificationSettingTest.assertRemindersAhead(activity);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void laterLaunchForwardsWidgetLocationToHome() {
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", RuntimeEnvironment.getApplication());
        // No click happens in this test: with KEY_REMEMBER set, creating the activity is enough
        // for it to forward the widget location and finish.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("KEY_LOCATION_WIDGET", "Paris,France");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, launch).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Paris,France", next.getStringExtra("KEY_LOCATION_WIDGET"));
        // The widget flag defaults to false here, so this passes only if the activity set it.
        assertTrue(next.getBooleanExtra("KEY_HAS_WIDGET", false));
        assertTrue(activity.isFinishing());
    }

    /** The dropdown entry with the given text, in the tooltip layer. */
    private static View option(SettingActivity activity, String text) {
        View found = find(activity.findViewById(R.id.popup_parrent), text);
        assertNotNull(text, found);
        return found;
    }

    /**
     * Depth-first, pre-order search: the view itself is tested first, then each child in order,
     * and the first match is returned; null when nothing matches. contentEquals compares the text
     * as a CharSequence, so a styled label matches too.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // For a view that is not a ViewGroup the instanceof test fails at once and the loop never
        // runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
