/*
 * Picks the time of one daily reminder for NotificationSetting. The extra key_time_type_notify
 * selects the slot: 0 morning, 1 afternoon, 2 night. Done saves the hour under that slot's key
 * and the minute under key_notiff_minutes, which all three slots share, and finishes with
 * RESULT_OK. The alarms are not touched here.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

public class TimePickerActivity extends AppCompatActivity {

    private TimePicker timePicker;
    /**
     * 0 morning, 1 afternoon, 2 night; any other value is treated as morning.
     */
    private int timeType = 0;

    private String getHourKey() {
        if (timeType == 1) {
            return "key_notiff_hour_afternoon";
        } else if (timeType == 2) {
            return "key_notiff_hour_night";
        }
        return "key_notiff_hour_morning";
    }

    /**
     * The same defaults NotificationSetting shows: 6, 12 and 18.
     */
    private int getDefaultHour() {
        if (timeType == 1) {
            return 12;
        } else if (timeType == 2) {
            return 18;
        }
        return 6;
    }

    private void saveTime() {
        PreferenceHelper.saveIntSPR(getHourKey(), timePicker.getCurrentHour(), TimePickerActivity.this);
        PreferenceHelper.saveIntSPR("key_notiff_minutes", timePicker.getCurrentMinute(), TimePickerActivity.this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_picker);

        timeType = getIntent().getIntExtra("key_time_type_notify", 0);

        // Starts from the stored time of the slot, so an unchanged Done keeps it.
        timePicker = findViewById(R.id.time_picker_notify);
        timePicker.setIs24HourView(false);
        timePicker.setCurrentHour(PreferenceHelper.getIntSPR(getHourKey(), TimePickerActivity.this, getDefaultHour()));
        timePicker.setCurrentMinute(PreferenceHelper.getIntSPR("key_notiff_minutes", TimePickerActivity.this, 0));

        findViewById(R.id.tv_done_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTime();
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
            }
        });

        findViewById(R.id.tv_cancel_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
