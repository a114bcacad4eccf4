/*
 * Shows a unit and notification settings screen whose choices are held in one Settings object and
 * only written to preferences when Done is pressed. onCreate reads the "key_resetting_unit" extra;
 * unless it is set and true, a stored KEY_REMEMBER of "true" forwards straight to MainActivity and
 * stops setup. Otherwise it binds views and listeners, then loadSettingsUi fills labels, toggles
 * and the Settings object from the stored preferences. Each unit row opens a tooltip dropdown
 * after closing any other, so at most one is open, and its field is null whenever it is closed.
 * Done saves every value, schedules or cancels the AlarmService and NotificationService alarms
 * through AlarmManager, clears the AdConfig observer lists and finishes.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.LocationNetwork;
import com.mitetor.weather.channel.accu.liveradarmaps.models.Settings;
import com.mitetor.weather.channel.accu.liveradarmaps.network.LocationDetector;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestType;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.service.AlarmService;
import com.mitetor.weather.channel.accu.liveradarmaps.service.NotificationService;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.FeatureGate;
import com.mitetor.weather.channel.accu.liveradarmaps.util.StatusBarUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.AdConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import common.extension.analytics.AnalyticsHelper;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Random;

/**
 * Registers itself as the click listener of every dropdown tooltip, so onToolTipViewClicked can
 * clear whichever of the five dropdown fields the clicked tooltip belongs to.
 */
public class SettingActivity extends BaseActivity implements ToolTipView.OnToolTipViewClickedListener {

    private LinearLayout pressureLayout;
    private ToolTipRelativeLayout tooltipLayout;
    private LinearLayout tempLayout;
    private LinearLayout timeLayout;
    private LinearLayout precipitationLayout;
    private LinearLayout windSpeedLayout;
    private TextView tempText;
    private TextView timeText;
    private TextView precipitationText;
    private TextView windSpeedText;
    private TextView pressureText;

    /**
     * Staging copy of every choice: dropdown items and toggles write here, loadSettingsUi
     * overwrites it from preferences at start, and only the Done handler persists it, so leaving
     * by back or onLeaveScreen discards the changes.
     */
    private Settings settings = new Settings();
    private LinearLayout statusBarOverlay;
    private LinearLayout mainView;
    private ScrollView scrollView;
    private Toolbar toolbar;

    /**
     * Each dropdown field is non-null exactly while its tooltip is shown; the row click listeners
     * use that null test to decide between opening and closing, so every path that removes a
     * tooltip must also null its field.
     */
    private ToolTipView windSpeedDropdown;
    private ToolTipView tempDropdown;
    private ToolTipView timeDropdown;
    private ToolTipView pressureDropdown;
    private ToolTipView precipitationDropdown;

    /**
     * Checked in onCreate to make the two notification toggles clickable and again on Done to
     * decide whether alarms are scheduled or cancelled at all.
     */
    private FeatureGate notificationStatus;
    private ToggleButton lockScreenToggle;
    ToggleButton dailyNotificationToggle, ongoingNotificationToggle;
    /**
     * True only when the launching intent carries "key_resetting_unit" as true; it skips the
     * remembered-settings redirect, hides the lock-screen, notification and status-bar sections
     * and shows the toolbar with a back action.
     */
    private boolean isResettingUnit = false;
    /**
     * Instance used for the boolean keys (KEY_FIRT_SETTINGS, KEY_LOCK_SCREEN,
     * KEY_NOTIFICATION_ONGOING, KEY_CURRENT_LOCATION), while string and int keys go through static
     * PreferenceHelper calls.
     */
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    // Daily alarms at 6, 12 and 18 o'clock with a random minute and second offset
    private void scheduleRandomAlarms() {
        // minuteOffset is 0..4 and second is 0..58, so every alarm fires between minute 6 and 10,
        // second 0..58. For example, 3 and 40 give 06:09:40, 12:09:40 and 18:09:40.
        int minuteOffset = new Random().nextInt(5);
        int second = new Random().nextInt(59);

        // Request codes 111, 112 and 113 are the only thing telling the three alarms apart;
        // cancelAlarmService rebuilds PendingIntents with these same codes, so both places must
        // change together.
        scheduleDailyAlarm(111, 6, 6 + minuteOffset, second);
        scheduleDailyAlarm(112, 12, 6 + minuteOffset, second);
        scheduleDailyAlarm(113, 18, 6 + minuteOffset, second);
    }

    /**
     * Fires NotificationService at once and then every half hour; request code 0 and the same
     * service intent are what cancelNotificationService uses to find and cancel this alarm, and
     * FLAG_CANCEL_CURRENT makes a second Done replace rather than add an alarm.
     */
    private void startRepeatingNotification() {
        Intent intent = new Intent(getContext(), NotificationService.class);
        AlarmManager alarm = (AlarmManager) getContext()
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance()
                        .getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR,
                pendingIntent);

    }

    /**
     * Builds a two-item vertical list (Celsius, Fahrenheit) inside a tooltip anchored to the
     * temperature arrow; picking an item copies its text to the row label, sets
     * settings.isTemperatureF and closes the tooltip.
     */
    private void showTempDropdown() {
        LinearLayout dropdown = new LinearLayout(this);
        dropdown.setOrientation(LinearLayout.VERTICAL);
        final TextView c = new TextView(this);
        c.setText(getString(R.string.C));
        c.setTextColor(Color.parseColor("#E91E63"));
        c.setPadding(50, 10, 50, 10);

        dropdown.addView(c);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tempText.setText(c.getText());
                settings.isTemperatureF = false;
                // The field may already be null here if the tooltip was cleared through
                // onToolTipViewClicked, so removal only happens when a reference is still held.
                if (tempDropdown != null) {
                    tempDropdown.remove();
                    tempDropdown = null;
                }
            }
        });
        final TextView f = new TextView(this);
        f.setText(getString(R.string.F));
        f.setTextColor(Color.parseColor("#E91E63"));
        dropdown.addView(f);
        f.setPadding(50, 10, 50, 10);

        f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tempText.setText(f.getText());
                settings.isTemperatureF = true;
                if (tempDropdown != null) {
                    tempDropdown.remove();
                    tempDropdown = null;
                }
            }
        });
        ToolTip toolTipBuilder = new ToolTip();
        toolTipBuilder.withContentView(dropdown);
        // tooltipLayout must already be bound, which onCreate does before any row listener can
        // fire.
        tempDropdown = tooltipLayout.showToolTipForView(toolTipBuilder,
                findViewById(R.id.img_temp_dropdown));
        // Lets onToolTipViewClicked null tempDropdown when the tooltip itself is clicked, keeping
        // the row's open/close toggle in step.
        tempDropdown.setOnToolTipViewClickedListener(this);
    }

    /**
     * Same pattern as the temperature dropdown: the 12-hour item sets settings.isTimeFormat12
     * true, the 24-hour item sets it false, and either closes the tooltip.
     */
    private void showTimeDropdown() {
        LinearLayout dropdown = new LinearLayout(this);
        dropdown.setOrientation(LinearLayout.VERTICAL);
        final TextView twelve = new TextView(this);
        twelve.setText(getString(R.string.TwelveHour));
        twelve.setTextColor(Color.parseColor("#E91E63"));
        twelve.setPadding(50, 10, 50, 10);

        dropdown.addView(twelve);
        twelve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeText.setText(twelve.getText());
                settings.isTimeFormat12 = true;
                if (timeDropdown != null) {
                    timeDropdown.remove();
                    timeDropdown = null;
                }
            }
        });
        final TextView twentyFour = new TextView(this);
        twentyFour.setText(getString(R.string.TwentyFourHour));
        twentyFour.setTextColor(Color.parseColor("#E91E63"));
        dropdown.addView(twentyFour);
        twentyFour.setPadding(50, 10, 50, 10);

        twentyFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeText.setText(twentyFour.getText());
                settings.isTimeFormat12 = false;
                if (timeDropdown != null) {
                    timeDropdown.remove();
                    timeDropdown = null;
                }
            }
        });
        ToolTip toolTipBuilder = new ToolTip();
        toolTipBuilder.withContentView(dropdown);
        timeDropdown = tooltipLayout.showToolTipForView(toolTipBuilder,
                findViewById(R.id.img_time_dropdown));
        timeDropdown.setOnToolTipViewClickedListener(this);
    }

    /**
     * Three items map to settings.windSpeedUnit codes 0 (km), 1 (mi) and 2 (m/s); loadSettingsUi
     * uses the same codes to pick the label, so their order and values must stay matched.
     */
    private void showWindSpeedDropdown() {
        LinearLayout dropdown = new LinearLayout(this);
        dropdown.setOrientation(LinearLayout.VERTICAL);
        final TextView km = new TextView(this);
        km.setText(getString(R.string.distance_km));
        km.setTextColor(Color.parseColor("#E91E63"));
        km.setPadding(50, 10, 50, 10);

        dropdown.addView(km);
        km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windSpeedText.setText(km.getText());
                settings.windSpeedUnit = 0;
                if (windSpeedDropdown != null) {
                    windSpeedDropdown.remove();
                    windSpeedDropdown = null;
                }
            }
        });
        final TextView mi = new TextView(this);
        mi.setText(getString(R.string.distance_mi));
        mi.setTextColor(Color.parseColor("#E91E63"));
        dropdown.addView(mi);
        mi.setPadding(50, 10, 50, 10);

        mi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windSpeedText.setText(mi.getText());
                settings.windSpeedUnit = 1;
                if (windSpeedDropdown != null) {
                    windSpeedDropdown.remove();
                    windSpeedDropdown = null;
                }
            }
        });

        final TextView mpers = new TextView(this);
        mpers.setText(getString(R.string.distance_mpers));
        mpers.setTextColor(Color.parseColor("#E91E63"));
        dropdown.addView(mpers);
        mpers.setPadding(50, 10, 50, 10);

        mpers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windSpeedText.setText(mpers.getText());
                settings.windSpeedUnit = 2;
                if (windSpeedDropdown != null) {
                    windSpeedDropdown.remove();
                    windSpeedDropdown = null;
                }
            }
        });

        ToolTip toolTipBuilder = new ToolTip();
        toolTipBuilder.withContentView(dropdown);
        windSpeedDropdown = tooltipLayout.showToolTipForView(toolTipBuilder,
                findViewById(R.id.img_wind_speed_dropdown));
        windSpeedDropdown.setOnToolTipViewClickedListener(this);
    }

    /**
     * On request 1102, if overlay drawing is still not allowed the lock-screen toggle is
     * unchecked; setChecked(false) runs the toggle's listener, which sets settings.isLockScreen
     * back to false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1102
                && !AppUtils.canDrawOverlays(this)) {
            lockScreenToggle.setChecked(false);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the back transition replaces the default exit animation of the
        // finishing activity.
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Analytics setup failures are printed and ignored so the settings screen still opens.
            AnalyticsHelper.init(SettingActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_setting);

        try {
            // getExtras() returns null when the intent has no extras; the resulting exception is
            // swallowed and isResettingUnit stays false, which is the normal first-run path.
            isResettingUnit = getIntent().getExtras().getBoolean("key_resetting_unit");
        } catch (Exception ex) {

        }
        if (!isResettingUnit) {
            // redirectIfRemembered has already started MainActivity and called finish(), so
            // returning here keeps the rest of setup from binding views and listeners on a
            // finishing activity.
            if (redirectIfRemembered())
                return;
        }
        notificationStatus = new FeatureGate(getContext());

        TextView done = findViewById(R.id.tvDone);
        lockScreenToggle = findViewById(R.id.tgLock_settings);
        tempLayout = findViewById(R.id.layout_temp_setting);
        timeLayout = findViewById(R.id.layout_time_setting);
        precipitationLayout = findViewById(R.id.layout_precipitation_setting_setting);
        windSpeedLayout = findViewById(R.id.layout_wind_speed_setting_setting);
        pressureLayout = findViewById(R.id.layout_pressure_setting);

        dailyNotificationToggle = findViewById(R.id.tgNotifi_settings);
        ongoingNotificationToggle = findViewById(R.id.tg_notifi_second_settings);

        tempText = findViewById(R.id.txt_temp_setting);
        timeText = findViewById(R.id.txt_time_setting);
        precipitationText = findViewById(R.id.txt_precipitation_setting);
        windSpeedText = findViewById(R.id.txt_wind_speed_setting);
        pressureText = findViewById(R.id.txt_pressure_setting);
        scrollView = findViewById(R.id.setting_scroll);
        toolbar = findViewById(R.id.toolbar);
        mainView = findViewById(R.id.main_view);
        statusBarOverlay = findViewById(R.id.status_bar_overlay);


        // Turning the toggle on without overlay permission starts the permission request, but
        // isChecked is recorded regardless; onActivityResult later unchecks it if permission was
        // not granted. loadSettingsUi's setChecked(true) also passes through here, so a stored
        // true without permission asks again on opening.
        lockScreenToggle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked && !AppUtils.canDrawOverlays(SettingActivity.this)) {

                            AppUtils.requestOverlayPermission(SettingActivity.this);
                        }
                        settings.isLockScreen = isChecked;
                    }
                });

        dailyNotificationToggle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Both notification toggles close any open dropdown before recording their
                        // state; loadSettingsUi's setChecked calls reach these listeners too,
                        // which only repeats the value it already writes to settings.
                        dismissDropdowns();
                        settings.isDailyNotification = isChecked;
                    }
                });
        ongoingNotificationToggle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        dismissDropdowns();
                        settings.isOngoingNotification = isChecked;
                    }
                });

        // When notifications are off, both toggles still show their stored state but cannot be
        // changed by touch.
        if (notificationStatus.isNotificationEnabled()) {

            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setClickable(true);
        } else {

            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setClickable(false);
        }

        // Done persists all choices, then arranges alarms and finishes. The request to start
        // MainActivity with CLEAR_TOP is made before the writes, all within this one click
        // handler.
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                // KEY_REMEMBER set to "true" is what makes later non-reset launches of this
                // activity jump straight to MainActivity through redirectIfRemembered.
                preferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getContext());
                PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", getAppContext());

                // Besides the whole object under KEY_SETTINGS, each value is stored under its own
                // key in the format loadSettingsUi reads: temperature, time format and daily
                // notification as "true"/"false" strings, lock screen and ongoing notification as
                // booleans, and the three units as ints.
                PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getContext());
                PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", settings.isTimeFormat12 + "", getAppContext());
                PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", settings.isDistanceKm + "", getAppContext());
                PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", settings.isTemperatureF + "", getAppContext());
                preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", settings.isDailyNotification + "", getContext());
                preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, getContext());
                preferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());
                PreferenceHelper.saveIntSPR("key_precipitation_unit", settings.precipitationUnit, SettingActivity.this);
                PreferenceHelper.saveIntSPR("key_wind_speed_unit", settings.windSpeedUnit, SettingActivity.this);
                PreferenceHelper.saveIntSPR("key_pressure_unit", settings.pressureUnit, SettingActivity.this);

                // With notifications enabled the daily alarms follow the toggle: three scheduled
                // at 6, 12 and 18 o'clock, or all three cancelled. With notifications disabled
                // nothing is scheduled or cancelled, so existing alarms keep running, and the
                // toast is shown.
                if (notificationStatus.isNotificationEnabled()) {
                    if (settings.isDailyNotification) {
                        scheduleRandomAlarms();
                    } else {
                        cancelAlarmService();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG)
                            .show();
                }

                // Same rule for the half-hourly NotificationService alarm; when notifications are
                // disabled this block shows the toast as well.
                if (notificationStatus.isNotificationEnabled()) {
                    if (settings.isOngoingNotification) {
                        startRepeatingNotification();
                    } else {
                        cancelNotificationService();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG)
                            .show();
                }

                AdConfig.dailyWeatherObservers.clear();
                AdConfig.currentWeatherObservers.clear();
                AdConfig.alertWeatherObservers.clear();

                finish();
                overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
            }
        });

        // Bound here, after the Done listener but before any row listener is attached, since every
        // show method calls showToolTipForView on it.
        tooltipLayout = findViewById(R.id.popup_parrent);
        tooltipLayout.setVisibility(View.VISIBLE);
        // First click closes any other dropdown and opens this one; a second click while it is
        // open removes it and nulls the field. Each of the five unit rows below follows this
        // pattern.
        tempLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tempDropdown == null) {
                    dismissDropdowns();
                    showTempDropdown();
                } else {
                    tempDropdown.remove();
                    tempDropdown = null;
                }
            }
        });
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeDropdown == null) {
                    dismissDropdowns();
                    showTimeDropdown();
                } else {
                    timeDropdown.remove();
                    timeDropdown = null;
                }
            }
        });
        precipitationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (precipitationDropdown == null) {
                    dismissDropdowns();
                    showPrecipitationDropdown();
                } else {
                    precipitationDropdown.remove();
                    precipitationDropdown = null;
                }
            }
        });
        windSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (windSpeedDropdown == null) {
                    dismissDropdowns();
                    showWindSpeedDropdown();
                } else {
                    windSpeedDropdown.remove();
                    windSpeedDropdown = null;
                }
            }
        });
        pressureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pressureDropdown == null) {
                    dismissDropdowns();
                    showPressureDropdown();
                } else {
                    pressureDropdown.remove();
                    pressureDropdown = null;
                }
            }
        });

        // Tapping the background closes whichever dropdown is open.
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDropdowns();
            }
        });

        // Any scroll of the settings list also closes the open dropdown, as the tooltip is placed
        // against its arrow when shown.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                dismissDropdowns();
            }
        });
        // Called last, after every toggle listener is attached, so its setChecked calls run those
        // listeners with the stored values.
        loadSettingsUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location detection starts on every resume; its responses come back through
        // onRequestSucceeded.
        new LocationDetector(SettingActivity.this).detectLocation(SettingActivity.this);
    }

    /**
     * Rebuilds PendingIntents for AlarmService with request codes 111 to 113; AlarmManager cancels
     * alarms whose intent matches by Intent.filterEquals, which ignores extras, so the missing
     * HOUR_OF_DAY extra does not prevent the match.
     */
    private void cancelAlarmService() {
        Intent intent = new Intent(this, AlarmService.class);
        ((AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE))
                .cancel(PendingIntent.getService(this, 111, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT));
        ((AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE))
                .cancel(PendingIntent.getService(this, 112, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT));
        ((AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE))
                .cancel(PendingIntent.getService(this, 113, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Matches startRepeatingNotification by service class and request code 0, which is what lets
     * AlarmManager find and cancel that half-hourly alarm.
     */
    private void cancelNotificationService() {
        Intent intent = new Intent(getContext(), NotificationService.class);
        AlarmManager alarm = (AlarmManager) getContext()
                .getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(PendingIntent.getService(getContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Removes and nulls each open dropdown; fields already null are skipped, so calling this when
     * nothing is open does nothing.
     */
    private void dismissDropdowns() {
        if (tempDropdown != null) {
            tempDropdown.remove();
            tempDropdown = null;
        }
        if (timeDropdown != null) {
            timeDropdown.remove();
            timeDropdown = null;
        }
        if (precipitationDropdown != null) {
            precipitationDropdown.remove();
            precipitationDropdown = null;
        }

        if (windSpeedDropdown != null) {
            windSpeedDropdown.remove();
            windSpeedDropdown = null;
        }
        if (pressureDropdown != null) {
            pressureDropdown.remove();
            pressureDropdown = null;
        }
    }

    /**
     * Parses KEY_REMEMBER with Boolean.parseBoolean, so only "true", ignoring case, counts; a
     * missing value or anything else is false and leads to AppUtils.initFirstLaunch instead. The
     * return value tells onCreate whether to stop.
     */
    private boolean redirectIfRemembered() {
        boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", SettingActivity.this));

        if (isRemember) {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A widget launch passes KEY_LOCATION_WIDGET; only then is it forwarded to
            // MainActivity together with KEY_HAS_WIDGET set to true.
            if (getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey(
                    "KEY_LOCATION_WIDGET")) {
                i.putExtra(
                        "KEY_LOCATION_WIDGET",
                        getIntent().getExtras().getString(
                                "KEY_LOCATION_WIDGET"));
                i.putExtra("KEY_HAS_WIDGET", true);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
        } else {
            AppUtils.initFirstLaunch(getContext());
        }
        return isRemember;
    }

    /**
     * Each stored preference sets both its row label or toggle and the matching settings field.
     * Defaults when a key is missing: Celsius, 24-hour time, millimetres, km, hPa, and both
     * notifications and lock screen as getBooleanSPR returns them.
     */
    private void loadSettingsUi() {
        Boolean isFahrenheitTemp = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", SettingActivity.this));
        tempText.setText(getString(isFahrenheitTemp ? R.string.F : R.string.C));
        settings.isTemperatureF = isFahrenheitTemp;

        Boolean is12hFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", SettingActivity.this));
        timeText.setText(getString(is12hFormat ? R.string.TwelveHour : R.string.TwentyFourHour));
        settings.isTimeFormat12 = is12hFormat;

        int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", SettingActivity.this, 0);
        // Any precipitation code other than 0 shows the inch label, while the raw code is kept in
        // settings.
        precipitationText.setText(getString(precipitationUnit == 0 ? R.string.mm_str : R.string.inch_str));
        settings.precipitationUnit = precipitationUnit;

        int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", SettingActivity.this, 0);
        // Codes other than 1 or 2 fall back to the km label, but settings keeps the raw value;
        // stored 5 shows km and Done writes 5 back.
        String windSpeedUnitStr = windSpeedUnit == 1 ? getString(R.string.distance_mi) : windSpeedUnit == 2 ? getString(R.string.distance_mpers) : getString(R.string.distance_km);
        windSpeedText.setText(windSpeedUnitStr);
        settings.windSpeedUnit = windSpeedUnit;

        // Pressure defaults to 1 (hPa) when unset. Codes 0 to 3 map to mmHg, hPa, atm and mbar;
        // any other value shows hPa yet stays in settings, so stored 7 is saved again as 7.
        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", SettingActivity.this, 1);
        String pressureUnitStr = pressureUnit == 0 ? getString(R.string.mmhg_str) : pressureUnit == 1 ? getString(R.string.hpa_str) : pressureUnit == 2 ? getString(R.string.atm_str) : pressureUnit == 3 ? getString(R.string.mbar_str) : getString(R.string.hpa_str);
        pressureText.setText(pressureUnitStr);
        settings.pressureUnit = pressureUnit;

        Boolean dailyNotificationEnabled = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", SettingActivity.this));
        dailyNotificationToggle.setChecked(dailyNotificationEnabled);
        settings.isDailyNotification = dailyNotificationEnabled;

        Boolean ongoingNotificationEnabled = preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", SettingActivity.this);
        ongoingNotificationToggle.setChecked(ongoingNotificationEnabled);
        settings.isOngoingNotification = ongoingNotificationEnabled;

        Boolean lockScreenEnabled = preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", SettingActivity.this);
        lockScreenToggle.setChecked(lockScreenEnabled);
        settings.isLockScreen = lockScreenEnabled;

        // In reset mode the status bar strip is sized to the status bar height and only bottom
        // padding is applied, with the toolbar's navigation icon acting as back; otherwise
        // mainView is padded for both status and navigation bars.
        if (isResettingUnit) {
            findViewById(R.id.ll_lockscreen).setVisibility(View.GONE);
            findViewById(R.id.ll_nottif_setting).setVisibility(View.GONE);
            findViewById(R.id.ll_status_bar_setting).setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarOverlay.getLayoutParams();
            params.height = StatusBarUtils.getStatusBarHeight(this);
            statusBarOverlay.setLayoutParams(params);
            mainView.setPadding(0, 0, 0, StatusBarUtils.getNavigationBarHeight(this));
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

        } else {
            mainView.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, StatusBarUtils.getNavigationBarHeight(this));
        }
    }

    /**
     * Two items map to settings.precipitationUnit 0 (mm) and 1 (inch), the same codes
     * loadSettingsUi reads back.
     */
    private void showPrecipitationDropdown() {
        LinearLayout dropdown = new LinearLayout(this);
        dropdown.setOrientation(LinearLayout.VERTICAL);
        final TextView mm = new TextView(this);
        mm.setText(getString(R.string.mm_str));
        mm.setTextColor(Color.parseColor("#E91E63"));
        mm.setPadding(50, 10, 50, 10);

        dropdown.addView(mm);
        mm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                precipitationText.setText(mm.getText());
                settings.precipitationUnit = 0;
                if (precipitationDropdown != null) {
                    precipitationDropdown.remove();
                    precipitationDropdown = null;
                }
            }
        });
        final TextView inch = new TextView(this);
        inch.setText(getString(R.string.inch_str));
        inch.setTextColor(Color.parseColor("#E91E63"));
        dropdown.addView(inch);
        inch.setPadding(50, 10, 50, 10);

        inch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                precipitationText.setText(inch.getText());
                settings.precipitationUnit = 1;
                if (precipitationDropdown != null) {
                    precipitationDropdown.remove();
                    precipitationDropdown = null;
                }
            }
        });
        ToolTip toolTipBuilder = new ToolTip();
        toolTipBuilder.withContentView(dropdown);
        precipitationDropdown = tooltipLayout.showToolTipForView(toolTipBuilder,
                findViewById(R.id.img_precipitation_dropdown));
        precipitationDropdown.setOnToolTipViewClickedListener(this);
    }

    /**
     * Four items in list order map to settings.pressureUnit 0 (mmHg), 1 (hPa), 2 (atm) and 3
     * (mbar), matching the chain in loadSettingsUi.
     */
    private void showPressureDropdown() {
        LinearLayout dropdown = new LinearLayout(this);
        dropdown.setOrientation(LinearLayout.VERTICAL);
        final TextView mm = new TextView(this);
        mm.setText(getString(R.string.mmhg_str));
        mm.setTextColor(Color.parseColor("#E91E63"));
        mm.setPadding(50, 10, 50, 10);

        dropdown.addView(mm);
        mm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressureText.setText(mm.getText());
                settings.pressureUnit = 0;
                if (pressureDropdown != null) {
                    pressureDropdown.remove();
                    pressureDropdown = null;
                }
            }
        });

        final TextView hpa = new TextView(this);
        hpa.setText(getString(R.string.hpa_str));
        hpa.setTextColor(Color.parseColor("#E91E63"));
        dropdown.addView(hpa);
        hpa.setPadding(50, 10, 50, 10);

        hpa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressureText.setText(hpa.getText());
                settings.pressureUnit = 1;
                if (pressureDropdown != null) {
                    pressureDropdown.remove();
                    pressureDropdown = null;
                }
            }
        });
        final TextView atm = new TextView(this);
        atm.setText(getString(R.string.atm_str));
        atm.setTextColor(Color.parseColor("#E91E63"));
        dropdown.addView(atm);
        atm.setPadding(50, 10, 50, 10);

        atm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressureText.setText(atm.getText());
                settings.pressureUnit = 2;
                if (pressureDropdown != null) {
                    pressureDropdown.remove();
                    pressureDropdown = null;
                }
            }
        });

        final TextView mbar = new TextView(this);
        mbar.setText(getString(R.string.mbar_str));
        mbar.setTextColor(Color.parseColor("#E91E63"));
        dropdown.addView(mbar);
        mbar.setPadding(50, 10, 50, 10);

        mbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressureText.setText(mbar.getText());
                settings.pressureUnit = 3;
                if (pressureDropdown != null) {
                    pressureDropdown.remove();
                    pressureDropdown = null;
                }
            }
        });
        ToolTip toolTipBuilder = new ToolTip();
        toolTipBuilder.withContentView(dropdown);
        pressureDropdown = tooltipLayout.showToolTipForView(toolTipBuilder,
                findViewById(R.id.img_pressure_dropdown));
        pressureDropdown.setOnToolTipViewClickedListener(this);
    }

    @Override
    protected synchronized void onLeaveScreen() {
        super.onLeaveScreen();
        finish();
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }

    @Override
    public void onRequestSucceeded(RequestType requestType, String result,
                                String extra) {
        super.onRequestSucceeded(requestType, result, extra);
        // Handles only the IP location response, and only when its text contains "country_code";
        // it is parsed to a JsonObject and then mapped to LocationNetwork through a TypeToken.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP)
                && result.contains("country_code")) {
            String country_code = null;
            try {
                Gson gson = new Gson();
                JsonObject jsonObj = gson.fromJson(result, JsonObject.class);
                Type locationType = new TypeToken<LocationNetwork>() {
                }.getType();
                LocationNetwork location = gson.fromJson(jsonObj,
                        locationType);
                country_code = location.country_code;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Sets a day-repeating alarm at hour:minute:second, today or, once that has passed, tomorrow.
     * The same AlarmService intent is used for every slot, so only the requestCode tells the three
     * PendingIntents apart.
     * FLAG_CANCEL_CURRENT replaces an earlier one with the same code, so pressing Done again
     * reschedules instead of stacking alarms.
     */
    private void scheduleDailyAlarm(int requestCode, int hour, int minute,
                                    int second) {
        Intent intent = new Intent(getContext(), AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Only hour, minute and second are set. The milliseconds stay those of the current
        // moment; a time that has already passed today moves to tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        AppUtils.moveToTomorrowIfPassed(calendar);

        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public void onToolTipViewClicked(ToolTipView toolTipView) {
        if (tempDropdown == toolTipView) {
            tempDropdown = null;
        } else if (timeDropdown == toolTipView) {
            timeDropdown = null;
        } else if (precipitationDropdown == toolTipView) {
            precipitationDropdown = null;
        } else if (windSpeedDropdown == toolTipView) {
            windSpeedDropdown = null;
        } else if (pressureDropdown == toolTipView) {
            pressureDropdown = null;
        }


    }
}
