/*
 * Drives the app's navigation drawer. Its rows either pass a selection to the host through
 * NavigationCallbacks or open the share, feedback, rating, radar and settings screens. Its toggles
 * write unit, notification, lock-screen, background and news choices to shared preferences, and
 * they start or cancel the matching services and AlarmManager alarms. The host must be a
 * MainActivity that implements NavigationCallbacks, and setUp must run before the drawer can close
 * or the toolbar toggle can handle menu items. Toggle states are filled from storage in initViews
 * and refreshed in onResume, by the unlock broadcast and by the DrawerSettingsListener callbacks.
 * The ignoreToggleChanges flag lets code move the lock-screen toggle without running its handler.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chanel.lib.FeedbackMailer;
import com.mitetor.weather.channel.accu.liveradarmaps.BuildFlags;
import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.activities.NotificationSetting;
import com.mitetor.weather.channel.accu.liveradarmaps.activities.SettingActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.Settings;
import com.mitetor.weather.channel.accu.liveradarmaps.news.DailyNewsPrefs;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.service.AlarmService;
import com.mitetor.weather.channel.accu.liveradarmaps.service.NotificationService;
import com.mitetor.weather.channel.accu.liveradarmaps.service.ServiceLockScreen;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.ConfigManager;
import com.mitetor.weather.channel.accu.liveradarmaps.util.FeatureGate;
import com.mitetor.weather.channel.accu.liveradarmaps.util.ProPromptHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.AdConfig;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.DrawerSettingsListener;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Serves as its own click listener for the menu rows and as the DrawerSettingsListener that the
 * host calls when settings change elsewhere.
 */
public class NavigationDrawerFragment extends WeatherBaseFragment implements View.OnClickListener,
        DrawerSettingsListener {
    /**
     * Set from the host activity in onAttach and cleared in onDetach, so selectItem skips the
     * callback while the fragment is detached.
     */
    private NavigationCallbacks callbacks;
    /**
     * Static and set only in setUp, so every instance of this fragment shares it;
     * onOptionsItemSelected needs setUp to have run first.
     */
    private static ActionBarDrawerToggle drawerToggle;
    /**
     * Whether the drawer has been opened before; it is loaded in onCreate and set to true the
     * first time the drawer opens.
     */
    private boolean learnedDrawer;
    /**
     * Static like drawerToggle; closeDrawer and selectItem check it for null, so they do nothing
     * until setUp has stored it.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    /**
     * Starts at 1, the position the Home row selects; it is restored from and saved to the
     * instance-state bundle.
     */
    private int selectedPosition = 1;

    private ToggleButton distanceToggle;
    private ToggleButton timeFormatToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton temperatureToggle;
    private ToggleButton lockScreenToggle;
    private FeatureGate notificationChecker;
    /**
     * Set through setWeatherListener and told of lock-screen changes; it must be set before the
     * user works the lock toggle or the confirm dialog.
     */
    private DrawerSettingsListener weatherListener;
    /**
     * Set in onCreate; the receiver is registered and unregistered on this same activity.
     */
    private MainActivity hostActivity;
    private View rootView;

    private TextView weatherNewsText;
    private ToggleButton weatherNewsToggle;

    private LinearLayout weatherNewsLayout;
    private LinearLayout notificationLayout;
    private LinearLayout unitSettingsLayout;
    private TextView changeBackgroundText;

    private ToggleButton autoBackgroundToggle;

    /**
     * One-shot guard for the lock-screen toggle: its listener returns early and clears the flag
     * the next time it fires. Code that sets the flag must also clear it, because setChecked with
     * an unchanged value never fires the listener.
     */
    private boolean ignoreToggleChanges = false;

    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    /**
     * Registered in onCreate for the unlock action and unregistered in onDestroy; it reads the
     * lock-screen and daily-notification values as strings and shows them on their toggles.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set and cleared around one call, so a value that does not change swallows nothing.
            ignoreToggleChanges = true;
            // Update toggle states from SharedPreferences
            lockScreenToggle.setChecked(Boolean.parseBoolean(
                    PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", getActivity())));
            ignoreToggleChanges = false;
            // The flag is already cleared here, so if this value changes, the daily listener runs
            // and schedules or cancels alarms.
            dailyNotificationToggle
                    .setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        }
    };

    /**
     * Stores false, then shows the stored value back on the toggle (read with a default of true)
     * and has the host redraw its background.
     */
    private void disableAutoChangeBackground() {
        preferenceHelper.saveBooleanSPR("key_auto_change_bg", false, getActivity());
        autoBackgroundToggle
                .setChecked(preferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true));

        ( (MainActivity) getActivity() ).updateBackground();
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons always settles the state after the
     * user unchecks the lock-screen toggle.
     */
    private void showLockScreenOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Turning off stops the service, stores false and tells weatherListener, in that
                // order.
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                weatherListener.onLockChanged(false, "LOCK_SETTINGS");
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Arms the guard so that re-checking the toggle skips the enable path, which would
                // store true and start the service again.
                ignoreToggleChanges = true;
                lockScreenToggle.setChecked(true);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Cancels the three daily alarms first, then sets them again at hours 6, 12 and 18 with one
     * shared random offset.
     */
    private void scheduleDailyNotifications() {
        cancelDailyAlarms(); // Cancel any existing alarms before scheduling new ones

        // minutes is 0 to 4 and seconds is 0 to 58, so all three alarms fall between hh:06:00 and
        // hh:10:58. For example, minutes 3 and seconds 20 give 06:09:20, 12:09:20 and 18:09:20.
        int minutes = new Random().nextInt(5);
        int seconds = new Random().nextInt(59);

        // Request codes 111, 112 and 113 must match the ones in cancelDailyAlarms, which finds
        // each alarm by service class and request code.
        scheduleAlarm(111, 6, 6 + minutes, seconds);
        scheduleAlarm(112, 12, 6 + minutes, seconds);
        scheduleAlarm(113, 18, 6 + minutes, seconds);
    }

    /**
     * Starts the lock-screen service, then asks for the phone-state permission only when
     * ConfigManager reports it missing.
     */
    private void startLockScreenService() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);

        if (!ConfigManager.getInstance().hasPhoneStatePermission(getContext())) {
            ConfigManager.getInstance().requestPhoneStatePermission(getContext());
        }
    }

    /**
     * Repeats every half hour starting now, with request code 0, which is the code
     * cancelOngoingNotification uses. FLAG_CANCEL_CURRENT replaces any earlier pending intent that
     * has this code.
     */
    private void scheduleOngoingNotification() {
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = ( AlarmManager ) getContext().getSystemService(Context.ALARM_SERVICE);
        intent.putExtra("pos", "5");
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);

        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at once with a ClassCastException when the host does not implement
            // NavigationCallbacks.
            callbacks = (NavigationCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onClick(View v) {
        // Every row closes the drawer; only Home and Location go through selectItem, with
        // positions 1 and 0.
        switch (v.getId()) {
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llLocation:
                closeDrawer();

                // Locks the drawer closed before the host is told to switch to position 0.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);

                break;

            case R.id.llShare:
                closeDrawer();
                ProPromptHelper.shareApp( getActivity() );
                break;
            case R.id.llfeedback:
                closeDrawer();
                // The subject is the feedback string, then " bggraph", then the version string;
                // the report case below builds its subject the same way.
                String subject = getString(R.string.feedback_mail_sub_str) + " bggraph" + getString(R.string.version_code);
                String message = getString(R.string.feedback_hint_str);
                String emailAdd = AdConfig.APP_SUPPORT_MAIL;
                FeedbackMailer.sendFeedback(getContext(), emailAdd, subject, message);
                break;
            case R.id.llReportProblem:
                closeDrawer();
                String subReport = getString(R.string.report_incorrect_st) + " bggraph" + getString(R.string.version_code);
                String messageReport = getString(R.string.report_hint_str);
                String emailReport = AdConfig.APP_SUPPORT_MAIL;
                FeedbackMailer.sendFeedback(getContext(), emailReport, subReport, messageReport);
                break;

            case R.id.llRate:
                closeDrawer();
                ProPromptHelper.openProPage( getContext() );
                break;
            case R.id.llMoreApp:
                closeDrawer();
                ProPromptHelper.openDeveloperPage( getContext() );
                break;

            case R.id.llWeatherRadar:
                closeDrawer();
                // The radar opens only when the context is a MainActivity; otherwise the click
                // only closes the drawer.
                if (getContext() instanceof MainActivity) {
                    ( ( MainActivity ) getContext() ).openRadar();
                }
                break;
            case R.id.llRemoveAds:
                closeDrawer();
                onRemoveAdsRequested();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any view exists, because initViews and the notification listeners query
        // it.
        notificationChecker = new FeatureGate(getContext());
        learnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);

        // Only a restored instance overrides the default position of 1.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        hostActivity = ( MainActivity ) getActivity();
        // Paired with the unregister in onDestroy; both calls go through hostActivity.
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.mitetor.weather.channel.accu.liveradarmaps.unlock"));

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        // initViews must run before setLockListener so that lockScreenToggle exists when the host
        // reports a lock change.
        initViews();
        hostActivity.setLockListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        hostActivity.unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Uses the static toggle set in setUp; when the toggle handles the item, handling stops
        // here.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the lock-screen listener reads this flag, and it clears the flag on its first fire;
        // the daily and ongoing listeners still run if these values change.
        ignoreToggleChanges = true;
        // Update toggle states from SharedPreferences

        dailyNotificationToggle
                .setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        weatherNewsToggle.setChecked(DailyNewsPrefs.isWeatherNewsEnabled(getContext()));

        // Restores the background toggle with its listener detached, so this refresh stores
        // nothing.
        resetAutoBackgroundToggle();
        // Cleared here in case the lock value did not change and the listener never took the flag.
        ignoreToggleChanges = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    /**
     * Builds the same intent as scheduleAlarm but without the HOUR_OF_DAY extra. Intent matching
     * ignores extras, so only the service class and the request code pick each alarm.
     */
    private void cancelDailyAlarms() {

        Intent intent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = ( AlarmManager ) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(getActivity(), 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Cancels the half-hourly alarm with request code 0 and removes the notification with id 1122.
     */
    private void cancelOngoingNotification() {
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = ( AlarmManager ) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getContext());
        notificationManager.cancel(1122);

    }

    /**
     * Does nothing until setUp has stored the static drawer layout.
     */
    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Shows the 12-hour flag after the host changes it elsewhere. If the value changes and
     * settings are remembered, the time-format listener writes it back, notifies AdConfig and
     * refreshes the widgets.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        timeFormatToggle
                .setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));


    }

    /**
     * Finds each view and fills the toggles from storage before attaching most listeners, so these
     * first setChecked calls neither schedule alarms nor write preferences. The auto-background
     * listener is the exception: it is attached before its toggle is set.
     */
    public void initViews() {
        String versionName = "";

        TextView version = ( TextView ) rootView.findViewById(R.id.tv_version);
        // Any failure while reading the package info leaves the version label as the layout set
        // it.
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            // getting version name
            versionName = packageInfo.versionName;
            String appVersion = getResources().getString(R.string.app_version) + " " + versionName;
            version.setText(appVersion);

        } catch (Exception ex) {
        }

        // menu
        LinearLayout llNavigation = ( LinearLayout ) rootView.findViewById(R.id.llNavigation);
        LinearLayout home = ( LinearLayout ) rootView.findViewById(R.id.llHome);
        LinearLayout share = ( LinearLayout ) rootView.findViewById(R.id.llShare);
        LinearLayout feedback = ( LinearLayout ) rootView.findViewById(R.id.llfeedback);
        LinearLayout reportProblem = ( LinearLayout ) rootView.findViewById(R.id.llReportProblem);
        LinearLayout rate = ( LinearLayout ) rootView.findViewById(R.id.llRate);
        LinearLayout moreApp = ( LinearLayout ) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = ( LinearLayout ) rootView.findViewById(R.id.llLocation);
        LinearLayout llRemoveAds = ( LinearLayout ) rootView.findViewById(R.id.llRemoveAds);
        LinearLayout weatherRadar = ( LinearLayout ) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout website = ( LinearLayout ) rootView.findViewById(R.id.ll_website);


        // units setting
        temperatureToggle = ( ToggleButton ) rootView.findViewById(R.id.tgTemperature);
        distanceToggle = ( ToggleButton ) rootView.findViewById(R.id.tgDistance);
        timeFormatToggle = ( ToggleButton ) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = ( ToggleButton ) rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = ( ToggleButton ) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = ( ToggleButton ) rootView.findViewById(R.id.tg_notifi_ongoing);

        weatherNewsText = ( TextView ) rootView.findViewById(R.id.tv_weather_news);
        weatherNewsLayout = ( LinearLayout ) rootView.findViewById(R.id.ll_daily_weather_news);

        // The daily-news label and row are hidden here; the news toggle is still found and given a
        // listener below.
        weatherNewsText.setVisibility(View.GONE);
        weatherNewsLayout.setVisibility(View.GONE);

        changeBackgroundText = ( TextView ) rootView.findViewById(R.id.tv_change_bg);
        changeBackgroundText.setSelected(true);

        weatherNewsToggle = ( ToggleButton ) rootView.findViewById(R.id.tg_daily_weather_news);

        autoBackgroundToggle = rootView.findViewById(R.id.tg_backround_by_weather);
        autoBackgroundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking stores true and redraws the background; when there is no host the
                // listener returns early, and any exception is dropped, leaving the toggle
                // checked.
                if (isChecked) {
                    try {
                        MainActivity activity = ( MainActivity ) getActivity();
                        if (activity == null)
                            return;
                        preferenceHelper.saveBooleanSPR("key_auto_change_bg", true, activity);
                        activity.updateBackground();

                    } catch (Exception ex) {

                    }
                } else {
                    disableAutoChangeBackground();
                }
            }
        });

        // goto notification settings
        notificationLayout = ( LinearLayout ) rootView.findViewById(R.id.ll_notifi);
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationSetting.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        unitSettingsLayout = ( LinearLayout ) rootView.findViewById(R.id.ll_unit_settings);
        unitSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("key_resetting_unit", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lang = Locale.getDefault().getLanguage();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/weather-forecast/privacy-policy/" + lang));
                startActivity(intent);

            }
        });
        llLocation.setOnClickListener(this);
        // menu
        llNavigation.setOnClickListener(this);
        home.setOnClickListener(this);
        share.setOnClickListener(this);
        feedback.setOnClickListener(this);
        reportProblem.setOnClickListener(this);
        rate.setOnClickListener(this);
        moreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        // Debug builds hide the remove-ads row.
        if (BuildFlags.isDebugMode)
            llRemoveAds.setVisibility(View.GONE);

        weatherRadar.setOnClickListener(this);

        // Reads the Settings object stored under KEY_SETTINGS through a Gson type token, and uses
        // a new Settings when nothing comes back.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), getContext());
        if (settings == null) {
            settings = new Settings();
        }

        final Settings finalSettings = settings;
        // Boolean.parseBoolean gives false for null or any text other than "true" in any letter
        // case. So a missing KEY_REMEMBER selects the Settings branch, and in that case the unit
        // listeners below store nothing.
        final boolean rememberSettings = Boolean.parseBoolean(
                PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // Notification permission decides whether the daily toggle is clickable; the ongoing state
        // set here is overwritten by either branch below.
        if (notificationChecker.isNotificationEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        if (rememberSettings) {
            timeFormatToggle.setChecked(Boolean
                    .parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            temperatureToggle.setChecked(Boolean
                    .parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            distanceToggle.setChecked(Boolean
                    .parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));

            dailyNotificationToggle
                    .setChecked(preferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", getActivity()));

            ongoingNotificationToggle.setChecked(Boolean.parseBoolean(
                    PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", getActivity())));

            lockScreenToggle.setChecked(preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            // Its listener is already attached, so this call can store the value again and redraw
            // the background.
            autoBackgroundToggle.setChecked(preferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true));

        } else {
            // Without remembered settings, the toggles take their values from the Settings object,
            // and the auto-background toggle waits for onResume.
            timeFormatToggle.setChecked(finalSettings.isTimeFormat12);
            temperatureToggle.setChecked(finalSettings.isTemperatureF);
            distanceToggle.setChecked(finalSettings.isDistanceKm);
            dailyNotificationToggle.setChecked(finalSettings.isDailyNotification);
            ongoingNotificationToggle.setChecked(finalSettings.isOngoingNotification);
            lockScreenToggle.setChecked(finalSettings.isLockScreen);
        }

        // Listener temperature
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Writes the unit as the string "true" or "false", restarts the ongoing
                // notification when it is on, then notifies the shared listener in AdConfig.
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                    }
                    if (ongoingNotificationToggle.isChecked()) {
                        // refresh notification
                        cancelOngoingNotification();
                        scheduleOngoingNotification();

                    }
                    AdConfig.temperatureListener.onSettingChanged();
                }
            }
        });

// Listener distance
        distanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", getActivity());
                    }
                    AdConfig.distanceListener.onSettingChanged();
                }
            }
        });

// Listener time format
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                    }
                    AdConfig.timeFormatListener.onSettingChanged();
                    AppUtils.refreshWidgets(getContext());
                    // Unlike the temperature listener, this one reschedules without cancelling
                    // first; FLAG_CANCEL_CURRENT in scheduleOngoingNotification replaces the
                    // earlier pending intent.
                    if (ongoingNotificationToggle.isChecked()) {
                        // refresh notification
                        scheduleOngoingNotification();
                    }
                }
            }
        });

        /*
         * Lock Screen
         * */

        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A guarded change is skipped once and the guard is cleared, so the next user
                // change goes through.
                if (ignoreToggleChanges) {
                    ignoreToggleChanges = false;
                    return;
                }
                if (!isChecked) {
                    // Ask user to confirm turning off
                    showLockScreenOffDialog();
                } else {
                    // Without overlay permission, the listener requests it and returns without
                    // storing anything; the toggle stays checked until onResume reloads the stored
                    // value.
                    if (!AppUtils.canDrawOverlays(getActivity())) {
                        AppUtils.requestOverlayPermission(getActivity());
                        return;
                    }
                    // Stores true and tells weatherListener before starting the service.
                    preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    weatherListener.onLockChanged(true, "LOCK_SETTINGS");

                    startLockScreenService();
                }
            }
        });

        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With notifications off, the user sees a toast and nothing is scheduled or
                // stored, but the toggle keeps its new state.
                if (!notificationChecker.isNotificationEnabled()) {

                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                } else {
                    if (isChecked) {
                        scheduleDailyNotifications();
                        // Stored as a string, the form that onResume and the unlock receiver read
                        // with getStringKey.
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                    }
                }

            }
        });

        // Listener ongoing notification
        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!notificationChecker.isNotificationEnabled()) {

                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                } else {

                    if (isChecked) {
                        scheduleOngoingNotification();
                        // Stored as a boolean, the form that onResume reads with getBooleanSPR.
                        preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());


                    } else {
                        cancelOngoingNotification();

                        preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                    }
                }

            }
        });

        // Acts only when the stored news setting differs from the toggle, so the setChecked calls
        // made by this listener and by showDisableNewsDialog re-enter it without effect.
        weatherNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!DailyNewsPrefs.isWeatherNewsEnabled(getContext())) {
                    DailyNewsPrefs.setWeatherNewsEnabled(getContext(), true);
                    ( ( MainActivity ) getContext() ).showNewsPermissionDialog(false);
                }
            } else {
                // Unchecking takes effect at once when the host has set openSettingsRequested,
                // which is then cleared; otherwise the user is asked to confirm.
                if (DailyNewsPrefs.isWeatherNewsEnabled(getContext())) {
                    // Check if navigation to Settings is requested
                    if (( ( MainActivity ) getContext() ).openSettingsRequested) {
                        DailyNewsPrefs.setWeatherNewsEnabled(getContext(), false);
                        weatherNewsToggle.setChecked(false);
                        ( ( MainActivity ) getContext() ).openSettingsRequested = false;
                    } else {
                        showDisableNewsDialog();
                    }
                }
            }
        });
    }

    /**
     * Re-checks the toggle first, so the re-entered listener finds the setting still enabled and
     * does nothing, and dismissing leaves the toggle on. "Turn off" disables the setting before
     * unchecking, so the listener again finds nothing to do.
     */
    public void showDisableNewsDialog() {
        weatherNewsToggle.setChecked(true);

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getContext());
        dialogBuilder.title(R.string.lbl_daily_weather_news);
        dialogBuilder.content(R.string.lbl_confirm_turn_off_weather_news);
        dialogBuilder.negativeText(R.string.txt_turn_off);
        dialogBuilder.onNegative((dialog, which) -> {
            DailyNewsPrefs.setWeatherNewsEnabled(getContext(), false);
            weatherNewsToggle.setChecked(false);
        });
        // "Keep" only closes the dialog, and the toggle stays checked.
        dialogBuilder.positiveText(R.string.txt_keep);

        dialogBuilder.build().show();
    }

    public void onRemoveAdsRequested() {
    }


    /**
     * Returns early when the fragment has no context.
     */
    public void resetAutoBackgroundToggle() {
        Context context = getContext();
        if (context == null)
            return;
        autoBackgroundToggle.setOnCheckedChangeListener(null);
        autoBackgroundToggle.setChecked(preferenceHelper.getBooleanSPR("key_auto_change_bg", context, true));
        autoBackgroundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferenceHelper.saveBooleanSPR("key_auto_change_bg", true, getActivity());
                    ( ( MainActivity ) getActivity() ).updateBackground();
                } else {
                    disableAutoChangeBackground();

                }
            }
        });
    }

    public void setWeatherListener(DrawerSettingsListener weatherListener) {
        this.weatherListener = weatherListener;
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Shows a Fahrenheit flag that was set elsewhere. If the value changes and settings are
        // remembered, the temperature listener writes it back and restarts the ongoing
        // notification when that is on.
        temperatureToggle.setChecked(Boolean
                .parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }


    /**
     * Looks up drawerView by fragmentId in the activity's own view tree, stores the static drawer
     * fields and installs a toolbar toggle whose callbacks refresh the options menu.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {  // drawer opened
                super.onDrawerOpened(drawerView);
                // Drawer callbacks can arrive after the fragment is removed; isAdded guards the
                // getActivity calls below.
                if (!isAdded()) return;

                // Only the first opening writes the learned flag.
                if (!learnedDrawer) {
                    learnedDrawer = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putBoolean("navigation_drawer_learned", true)
                            .apply();
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {  // drawer closed
                super.onDrawerClosed(drawerView);
                if (!isAdded()) return;
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        this.drawerLayout.addDrawerListener(drawerToggle);

        // Runs on the drawer layout's queue after setUp returns, turning off this toggle's drawer
        // indicator and then syncing its state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }


    /**
     * Records the position for onSaveInstanceState, closes the drawer when asked and the layout is
     * known, then tells the host if the fragment is still attached.
     */
    public void selectItem(int position, boolean shouldCloseDrawer) {
        selectedPosition = position;
        if (drawerLayout != null && shouldCloseDrawer) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);
        }
    }


    @Override
    public void onLockChanged(boolean value, String source) {
        // Called by the host through setLockListener; it moves only the toggle and stores nothing.
        ignoreToggleChanges = true;
        lockScreenToggle.setChecked(value);
        ignoreToggleChanges = false; // Reset ignore flag

    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        // Shows a km flag that was set elsewhere; if the value changes and settings are
        // remembered, the distance listener writes it back and notifies AdConfig.
        distanceToggle.setChecked(Boolean
                .parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));

    }

    /**
     * First trigger is today at the given time, or tomorrow if that time has already passed, and
     * then it repeats every 24 h (86400000 ms).
     */
    private void scheduleAlarm(int requestCode, int hour, int minute, int second) {
        // The extra carries the slot's hour; the request code keeps the three pending intents
        // apart, since their intents are otherwise equal for matching.
        Intent intent = new Intent(getActivity(), AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = ( AlarmManager ) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Milliseconds are not reset, so the trigger keeps the current millisecond.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE,
                minute
        );
        calendar.set(Calendar.SECOND, second);
        AppUtils.moveToTomorrowIfPassed(calendar);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Must be implemented by the host activity; this fragment sends it position 1 from Home and 0
     * from Location.
     */
    public static interface NavigationCallbacks {
        void onDrawerItemSelected(int position);
    }
}
