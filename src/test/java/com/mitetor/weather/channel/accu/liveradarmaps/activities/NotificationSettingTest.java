/*
 * Drives NotificationSetting and TimePickerActivity under Robolectric and checks reminders through
 * the shadow AlarmManager. pick runs the whole round trip of a time row: the row's click starts
 * the picker for a result, the picker is built from that same intent, and its result is handed
 * back to the screen. alarm finds a scheduled reminder by its PendingIntent request code.
 * SettingActivityTest reuses evening and assertRemindersAhead. Tests that call evening change the
 * JVM-wide default zone, so they must restore it in finally or later tests see a shifted clock.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest {

    /** Opens the picker from a time row, picks hour:minute, Done, and hands the result back. */
    public static void pick(NotificationSetting screen, int row, int hour, int minute) {
        screen.findViewById(row).performClick();
        // The row's click only records the request in the shadow. Taking it here lets its intent,
        // and the request code in it, travel to the picker and back to the screen.
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, request.intent).setup().get();
        TimePicker timePicker = picker.findViewById(R.id.time_picker_notify);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        picker.findViewById(R.id.tv_done_time).performClick();
        // receiveResult calls the screen's onActivityResult with the code and data the picker set
        // on Done; without it the screen never learns the chosen time.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    public static ScheduledAlarm alarm(Context context, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Returns the first alarm whose PendingIntent carries the code, or null when none is
            // scheduled; the cancel check relies on that null.
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) return alarm;
        }
        return null;
    }

    /**
     * Moves the default time zone so that it is now 19:xx there, past the 6, 12 and 18 o'clock
     * slots; returns the old zone.
     */
    public static TimeZone evening() {
        TimeZone old = TimeZone.getDefault();
        // Example: at 03:xx UTC the offset is 16, which is past GMT+14 and wraps to GMT-8, where
        // it is 19:xx of the previous day; at 20:xx UTC it becomes GMT-1. Offsets stay within -9
        // to +14, and the minutes are left unchanged.
        int offset = 19 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
        return old;
    }

    /** The three daily reminders first fire within the coming day, none in the past. */
    public static void assertRemindersAhead(Context context) {
        long now = System.currentTimeMillis();
        for (int code = 111; code <= 113; code++) {
            // A missing code makes alarm return null, so the test fails here with a
            // NullPointerException. Otherwise the trigger must be strictly after now and at most
            // one day ahead.
            long at = alarm(context, code).getTriggerAtMs();
            assertTrue(code + " at " + at + ", now " + now, at > now && at <= now + AlarmManager.INTERVAL_DAY);
        }
    }

    @Test
    public void remindersTurnedOnAfterTheirTimesStartTomorrow() {
        // In the shifted zone all three slots have already passed, so each must be scheduled for
        // the next day.
        TimeZone zone = evening();
        try {
            NotificationSetting screen = Robolectric.buildActivity(NotificationSetting.class).setup().get();
            screen.findViewById(R.id.toggle_notiff_show).performClick();
            assertRemindersAhead(screen);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void pickedMorningTimeIsShownScheduledAndCancelled() {
        NotificationSetting screen = Robolectric.buildActivity(NotificationSetting.class).setup().get();
        screen.findViewById(R.id.toggle_notiff_show).performClick();
        pick(screen, R.id.layout_morning_notify, 7, 30);

        assertEquals("7:30 AM", ((TextView) screen.findViewById(R.id.tv_morning_time)).getText().toString());
        ScheduledAlarm morning = alarm(screen, 111);
        assertNotNull(morning);
        // Reads the trigger in the default zone, so the hour is checked as local wall-clock time.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(morning.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        // The app spreads the reminders 6 to 10 minutes after the picked time.
        assertTrue(at.get(Calendar.MINUTE) >= 36 && at.get(Calendar.MINUTE) <= 40);
        // A one-day repeat interval keeps the reminder daily.
        assertEquals(AlarmManager.INTERVAL_DAY, morning.getIntervalMs());

        // A second click turns reminders off, and that must cancel the alarm.
        screen.findViewById(R.id.toggle_notiff_show).performClick();
        assertNull(alarm(screen, 111));
    }

    @Test
    public void midnightShowsAsTwelveAm() {
        NotificationSetting screen = Robolectric.buildActivity(NotificationSetting.class).setup().get();
        // Reminders are not switched on here, so only the label is checked: hour 0 shows as 12 on
        // the 12-hour clock.
        pick(screen, R.id.layout_night_notify, 0, 5);
        assertEquals("12:05 AM", ((TextView) screen.findViewById(R.id.tv_night_time)).getText().toString());
    }
}
