/*
 * Screen for the daily weather reminder. It shows the morning, afternoon and night reminder times
 * stored in preferences, opens TimePickerActivity to change one of them, and turns the daily
 * notification on or off. Switching on cancels the three repeating AlarmService alarms and
 * schedules them again. The alarms differ only by request codes 111, 112 and 113. Switching off
 * only cancels them. The on/off state is stored as the text of KEY_DAILY_NOTIFICATION, and the
 * toggle saves and schedules only when FeatureGate reports enabled.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaeger.library.StatusBarUtil;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.service.AlarmService;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.FeatureGate;
import com.mitetor.weather.channel.accu.liveradarmaps.util.StatusBarUtils;

import java.util.Calendar;
import java.util.Random;

public class NotificationSetting extends AppCompatActivity {

    private LinearLayout morningLayout;
    private LinearLayout afternoonLayout;
    private LinearLayout nightLayout;
    private TextView morningTimeText;
    private TextView afternoonTimeText;
    private TextView nightTimeText;
    private ToggleButton notificationToggle;
    /**
     * Decides whether the toggle is made clickable and whether its change listener is attached at
     * all.
     */
    private FeatureGate featureGate;
    private Toolbar toolbar;

    /**
     * cancel alarm
     */
    private void cancelAlarms() {
        // The Intent must equal the one built in scheduleAlarm and the request codes must match,
        // otherwise the cancel calls below will not match the alarms set earlier.
        Intent intent = new Intent(NotificationSetting.this, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Each getService call builds a PendingIntent with the same request code as one scheduled
        // slot, and AlarmManager.cancel removes the alarms whose PendingIntent matches it.
        PendingIntent morningPendingIntent = PendingIntent.getService(NotificationSetting.this,
                111, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent afternoonPendingIntent = PendingIntent.getService(NotificationSetting.this,
                112, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent nightPendingIntent = PendingIntent.getService(NotificationSetting.this,
                113, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.cancel(morningPendingIntent);
        alarmManager.cancel(afternoonPendingIntent);
        alarmManager.cancel(nightPendingIntent);

    }

    /**
     * schedule alarm to start the reminder service based on user preferences
     */
    private void scheduleAlarms() {
        //Get morning time set by user
        int morningHour = PreferenceHelper.getIntSPR("key_notiff_hour_morning", NotificationSetting.this, 6);
        // All three slots read their minutes from the single key key_notiff_minutes, so they
        // always share one minute value. Only the hour keys differ, with defaults 6, 12 and 18.
        int morningMinutes = PreferenceHelper.getIntSPR("key_notiff_minutes", NotificationSetting.this, 0);

        //get afternoon time set by user
        int afternoonHour = PreferenceHelper.getIntSPR("key_notiff_hour_afternoon", NotificationSetting.this, 12);
        int afternoonMinutes = PreferenceHelper.getIntSPR("key_notiff_minutes", NotificationSetting.this, 0);
        //get night time set by user
        int nightHour = PreferenceHelper.getIntSPR("key_notiff_hour_night", NotificationSetting.this, 18);
        int nightMinutes = PreferenceHelper.getIntSPR("key_notiff_minutes", NotificationSetting.this, 0);

        //randomize times so notifications appear 6 to 10 minutes after the set time, capped at minute 59, with a random second
        int randMinutes = new Random().nextInt(5);
        // nextInt(5) yields 0 to 4 and nextInt(59) yields 0 to 58, and all three alarms share this
        // one pair of draws. Example: stored minute 0 with randMinutes 2 puts every slot at minute
        // 8.
        int randSec = new Random().nextInt(59);
        int minutesMorning = morningMinutes + 6 + randMinutes;
        int minutesAfternoon = afternoonMinutes + 6 + randMinutes;
        int minutesNight = nightMinutes + 6 + randMinutes;

        // The caps keep MINUTE within the hour. Example: stored minute 55 with randMinutes 4 gives
        // 65, which is cut to 59.
        if (minutesAfternoon > 59) {
            minutesAfternoon = 59;
        }
        if (minutesNight > 59) {
            minutesNight = 59;
        }
        if (minutesMorning > 59) {
            minutesMorning = 59;
        }

        //Start morning reminder service notification alarm
        scheduleAlarm(111, morningHour, minutesMorning, randSec);

        //Start afternoon reminder service notification alarm
        scheduleAlarm(112, afternoonHour, minutesAfternoon, randSec);

        //Start night reminder service notification alarm
        scheduleAlarm(113, nightHour, minutesNight, randSec);
    }

    /**
     * create alarm with the giving time and starts the alarm service
     */
    private void scheduleAlarm(int pendingIntentRequestCode, int hour, int minutes, int second) {
        // Builds the same Intent as cancelAlarms (extras do not count when PendingIntents are
        // matched), so the request code alone tells the three slots apart. AlarmService acts only
        // when HOUR_OF_DAY is the hour it runs in.
        Intent intent = new Intent(NotificationSetting.this, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // FLAG_CANCEL_CURRENT drops any existing PendingIntent for this request code before a new
        // one is made.
        PendingIntent pendingIntent = PendingIntent.getService(NotificationSetting.this,
                pendingIntentRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Starts from the current moment and replaces only hour, minute and second, so the
        // milliseconds keep their current value. A time that has already passed today moves to
        // tomorrow, so the first trigger never lies in the past.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, second);
        AppUtils.moveToTomorrowIfPassed(calendar);
        // RTC_WAKEUP uses wall-clock time and wakes the device; the alarm then repeats every
        // INTERVAL_DAY from the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    /**
     * Update labels for reminder times according to user selection
     */
    private void updateTimeLabels() {

        //Morning reminder
        String morningMinuteText = "00";
        int morningHour12;
        String ampmStr;
        // The morning hour defaults to 6; the minute is the one all three slots share.
        int morningHour = PreferenceHelper.getIntSPR("key_notiff_hour_morning", NotificationSetting.this, 6);
        int morningMinute = PreferenceHelper.getIntSPR("key_notiff_minutes", NotificationSetting.this, 0);
        // Pads a single digit to two: minute 5 becomes 05.
        morningMinuteText = morningMinute < 10 ? "0" + morningMinute : morningMinute + "";
        // Converts 24-hour time to 12-hour time: 18 gives 6 PM, 12 stays 12 PM, 6 stays 6 AM and 0
        // gives 12 AM.
        if (morningHour > 12) {
            morningHour12 = morningHour % 12;
            ampmStr = "PM";
        } else {
            morningHour12 = morningHour == 0 ? 12 : morningHour;
            ampmStr = morningHour == 12 ? "PM" : "AM";
        }
        // Example: hour 6 and minute 0 display as 6:00 AM.
        morningTimeText.setText(morningHour12 + ":" + morningMinuteText + " " + ampmStr);

        /**get afternoon to display with correctly day and time; check if it one digit, add 0 infont, check if it more 12, convert to 12H format
         */
        int afternoonHour12;
        String afternoonMinuteText = "00";
        String aAmPm;
        // The default hour of 12 displays as 12:00 PM.
        int afternoonHour = PreferenceHelper.getIntSPR("key_notiff_hour_afternoon", NotificationSetting.this, 12);
        int afternoonMinute = PreferenceHelper.getIntSPR("key_notiff_minutes", NotificationSetting.this, 0);
        afternoonMinuteText = afternoonMinute < 10 ? "0" + afternoonMinute : afternoonMinute + "";
        if (afternoonHour > 12) {
            afternoonHour12 = afternoonHour % 12;
            aAmPm = "PM";
        } else {
            afternoonHour12 = afternoonHour == 0 ? 12 : afternoonHour;
            aAmPm = afternoonHour == 12 ? "PM" : "AM";
        }
        afternoonTimeText.setText(afternoonHour12 + ":" + afternoonMinuteText + " " + aAmPm);

        /**get night time to display with corect day and time; check if it one digit, add 0 infont, check if it more 12, convert to 12H format
         */
        int nightHour12;
        String nightMinuteText = "00";
        String nAmPm;
        // The default hour of 18 gives 18 % 12 = 6, displayed as 6:00 PM.
        int nightHour = PreferenceHelper.getIntSPR("key_notiff_hour_night", NotificationSetting.this, 18);
        int nightMinute = PreferenceHelper.getIntSPR("key_notiff_minutes", NotificationSetting.this, 0);
        nightMinuteText = nightMinute < 10 ? "0" + nightMinute : nightMinute + "";
        if (nightHour > 12) {
            nightHour12 = nightHour % 12;
            nAmPm = "PM";
        } else {
            nightHour12 = nightHour == 0 ? 12 : nightHour;
            nAmPm = nightHour == 12 ? "PM" : "AM";
        }
        nightTimeText.setText(nightHour12 + ":" + nightMinuteText + " " + nAmPm);

        //Enable Notification toggle button
        if (featureGate.isNotificationEnabled()) {
            notificationToggle.setClickable(true);
        }

        //Set the toggle button to whether the daily notification is enabled
        boolean showNotification = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", NotificationSetting.this));
        // parseBoolean is true only for the stored text true, in any case, so a missing key reads
        // as off. In onCreate this runs before the listener is attached. On later calls from
        // onActivityResult, setChecked fires the listener only if the stored state differs from
        // the toggle.
        notificationToggle.setChecked(showNotification);

        //hide/show notification times according to notification toggle button (on/off)
        if (showNotification) {
            // The time rows are visible only while the daily notification is on.
            findViewById(R.id.notif_time_info).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.notif_time_info).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code, so the labels refresh even when the picker is
        // cancelled. A time picked while the reminder is on is scheduled again.
        updateTimeLabels();//update labels with notification times after changing via time dialog
        if (resultCode == RESULT_OK && notificationToggle.isChecked()) {
            scheduleAlarms();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide-back animation once the activity starts finishing.
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucent(this, 0);
        setContentView(R.layout.activity_notification_setting);

        LinearLayout statusBarOverlay = findViewById(R.id.status_bar_overlay);
        LinearLayout.LayoutParams paramsOverlay = (LinearLayout.LayoutParams) statusBarOverlay
                .getLayoutParams();
        // Sizes the overlay view to the system status bar height so the layout below it is not
        // covered.
        paramsOverlay.height = StatusBarUtils.getStatusBarHeight(this);
        statusBarOverlay.setLayoutParams(paramsOverlay);

        // Must be created before updateTimeLabels, which calls featureGate.isNotificationEnabled.
        featureGate = new FeatureGate(getApplicationContext());
        morningLayout = findViewById(R.id.layout_morning_notify);
        afternoonLayout = findViewById(R.id.layout_afternoon_notify);
        nightLayout = findViewById(R.id.layout_night_notify);

        morningTimeText = findViewById(R.id.tv_morning_time);
        afternoonTimeText = findViewById(R.id.tv_afternoon_time);
        nightTimeText = findViewById(R.id.tv_night_time);
        notificationToggle = findViewById(R.id.toggle_notiff_show);

        //update labels with selected time; if exist
        updateTimeLabels();

        //Open TimePicker dialog to set morning reminder time <<<<<<<<<<<<<<<<<<< MORNING
        morningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type extra selects the slot (0 morning, 1 afternoon, 2 night). All three
                // pickers share request code 1990, and onActivityResult refreshes every label
                // whatever the code.
                Intent timePickerIntent = new Intent(NotificationSetting.this, TimePickerActivity.class);
                timePickerIntent.putExtra("key_time_type_notify", 0);//send type as morning
                startActivityForResult(timePickerIntent, 1990);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        //Open TimePicker dialog to set afternoon reminder time <<<<<<<<<<<<<<<<<<< AFTERNOON
        afternoonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent timePickerIntent = new Intent(NotificationSetting.this, TimePickerActivity.class);
                timePickerIntent.putExtra("key_time_type_notify", 1);//send type as afternoon
                startActivityForResult(timePickerIntent, 1990);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        //Open TimePicker dialog to set night reminder time <<<<<<<<<<<<<<<<<<< NIGHT
        nightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent timePickerIntent = new Intent(NotificationSetting.this, TimePickerActivity.class);
                // Type 2 selects the night slot; it also uses request code 1990.
                timePickerIntent.putExtra("key_time_type_notify", 2);
                startActivityForResult(timePickerIntent, 1990);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        toolbar = findViewById(R.id.toolbar);

        // The navigation arrow goes through onBackPressed, so it plays the same slide-back
        // animation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        // Without the gate the listener is never attached, so flipping the toggle changes nothing
        // stored or scheduled.
        if (featureGate.isNotificationEnabled()) {
            //Handle ON/OFF button to allow notification reminder
            notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // Saved as the text true or false, which is the form updateTimeLabels reads
                    // back.
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", isChecked + "", NotificationSetting.this);

                    if (isChecked) {
                        cancelAlarms();//cancel previous alarms if any and schedule new ones
                        // Each switch-on draws new random minute and second offsets, so the exact
                        // times can shift each time it is turned on.
                        scheduleAlarms();
                        findViewById(R.id.notif_time_info).setVisibility(View.VISIBLE);//show reminder times
                    } else {
                        cancelAlarms();
                        findViewById(R.id.notif_time_info).setVisibility(View.GONE);//hide reminder times
                    }
                }
            });
        }
    }
}
