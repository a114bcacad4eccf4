/*
 * Supplies the two swipeable pages of a lock screen shown from a Service: page 0 is a banner with
 * a clock, current conditions, an hourly strip and an unlock bar, and page 1 is a detail view with
 * extra readings plus hourly and daily lists. The constructor registers the adapter with three
 * AdConfig observer lists and a minute-tick receiver, then works out the UTC offset used for
 * formatting times. instantiateItem inflates a page and passes a fresh view holder to a bind
 * method, which reads units and formats from stored preferences. The banner's clock views are kept
 * in fields so the tick receiver can refresh them, and its settings button opens a dialog that
 * toggles the lock-screen service and the daily alarms. The owner must call
 * unregisterTimeReceiver, while destroyItem drops the observer registrations.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.adapter;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mitetor.weather.channel.accu.liveradarmaps.BuildFlags;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.Currently;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.DataDay;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.DataHour;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.service.AlarmService;
import com.mitetor.weather.channel.accu.liveradarmaps.service.ServiceLockScreen;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.DateFormatter;
import com.mitetor.weather.channel.accu.liveradarmaps.util.FeatureGate;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.AdConfig;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.OnIconClickListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.OnItemTouchListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.UnlockBar;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.UnlockListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.alert.AlertWeatherListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.current.CurrentWeatherListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.daily.DailyWeatherListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public class LockScreenPagerAdapter extends PagerAdapter
        implements CurrentWeatherListener, DailyWeatherListener, AlertWeatherListener, OnItemTouchListener {
    /**
     * The Service passed to the constructor; it is used for inflation, preferences, alarms,
     * broadcasts, the overlay dialog and receiver unregistration.
     */
    private Context context;
    /**
     * The forecast read by every bind method; when it is null the banner gets only its listeners
     * and the detail page stays exactly as inflated.
     */
    private WeatherEntity weather;
    /**
     * Offset from UTC in milliseconds, passed to the hourly adapters and to sunrise and sunset
     * formatting; the constructor leaves it equal to the device zone's current offset.
     */
    private int utcOffset = 0;
    /**
     * Instance used only for the lock-screen boolean flag; the other preferences go through static
     * PreferenceHelper methods.
     */
    private PreferenceHelper preferences = new PreferenceHelper();
    private OnIconClickListener clickListener;
    private UnlockListener unlockListener;
    /**
     * Clock views of the banner page, set when page 0 is bound and refreshed each minute by
     * updateCurrentTime; they are null until then.
     */
    private TextView hourText, ampmText;
    /**
     * Asked whether notifications are enabled each time the menu opens and again on each change of
     * the daily-notification toggle.
     */
    private FeatureGate notificationChecker;
    /**
     * The pager hosting both pages; onItemTouch uses it to stop page swipes while an hourly item
     * is being dragged.
     */
    private ViewPager pager;
    private String locationName;

    /**
     * Registrations start here, before any page exists, so each adapter must later get
     * unregisterTimeReceiver and destroyItem calls to release them. The receiver is registered on
     * the same Service that becomes the context, which is the object unregisterTimeReceiver later
     * uses.
     */
    public LockScreenPagerAdapter(Service service, WeatherEntity weather, String locationName, OnIconClickListener clickListener, LockScreenCallback callback, UnlockListener unlockListener, FeatureGate notificationChecker, ViewPager viewPager) {
        this.context = service;
        this.weather = weather;
        this.clickListener = clickListener;
        this.unlockListener = unlockListener;
        this.locationName = locationName;
        AdConfig.currentWeatherObservers.register(this);
        AdConfig.dailyWeatherObservers.register(this);
        AdConfig.alertWeatherObservers.register(this);
        this.notificationChecker = notificationChecker;
        this.pager = viewPager;
        // ACTION_TIME_TICK is delivered once a minute and only to receivers registered at runtime,
        // so it is registered here rather than declared in the manifest.
        service.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        boolean bannerEnabled = BuildFlags.isBannerEnabled;
        if (weather != null) {
            try {
                // The forecast offset is a number of hours held as text: "5.5" gives 5.5 × 60 × 60
                // × 1000 = 19,800,000 ms, and text that is not a number leaves utcOffset at 0.
                utcOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {

            }
        }

        // Device offset at this moment: the raw offset plus the DST savings when now falls in
        // daylight time, for example 3,600,000 + 3,600,000 = 7,200,000 ms.
        int timeZoneOffsetMs = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            timeZoneOffsetMs += TimeZone.getDefault().getDSTSavings();
        }

        // The device time zone offset always replaces the forecast offset
        if (utcOffset != timeZoneOffsetMs) {
            utcOffset = timeZoneOffsetMs;
        }
    }

    @Override
    public int getCount() {
        // Fixed at two pages, so the pager asks instantiateItem only for positions 0 and 1.
        return 2;
    }

    /**
     * Unit and format changes trigger nothing here; pages that are already bound keep the values
     * and formats they were built with until they are inflated again.
     */
    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onDistanceUnitChanged() {

    }

    @Override
    public void onTimeFormatChanged() {

    }

    /**
     * Called when the lock-screen toggle is switched on; stopLockService is its counterpart for
     * the off state.
     */
    private void startLockService() {
        context.startService(new Intent(context, ServiceLockScreen.class));
    }

    private void scheduleDailyAlarms() {
        // One jitter value is shared by all three alarms: a minute offset of 0 to 4 and a second
        // of 0 to 58. For example, minuteOffset 3 and sec 20 give alarms at 06:09:20, 12:09:20 and
        // 18:09:20.
        int minuteOffset = new Random().nextInt(5);
        int sec = new Random().nextInt(59);

        // Request codes 111, 112 and 113 identify the three PendingIntents; cancelDailyAlarms must
        // use the same codes to reach them.
        scheduleAlarm(111, 6, minuteOffset + 6, sec);
        scheduleAlarm(112, 12, minuteOffset + 6, sec);
        scheduleAlarm(113, 18, minuteOffset + 6, sec);
    }

    /**
     * Sets a daily repeating wake-up alarm that starts AlarmService with the hour as the
     * HOUR_OF_DAY extra. Scheduling again with the same request code replaces the earlier alarm,
     * because AlarmManager treats an equal PendingIntent as the same alarm.
     */
    private void scheduleAlarm(int requestCode, int hour, int minutes, int sec) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Schedule at some specific time
        Calendar date = Calendar.getInstance();
        // Today's date at the requested time; AppUtils.moveToTomorrowIfPassed adjusts it before it
        // becomes the first trigger, and setRepeating then fires it every INTERVAL_DAY.
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, minutes);
        date.set(Calendar.SECOND, sec);
        AppUtils.moveToTomorrowIfPassed(date);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void stopLockService() {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own root view, which is the object instantiateItem returns.
        return view == ((View) object);
    }

    /**
     * Holds one page's views, and each bind call gets a new instance, so the fields for the other
     * page stay null. menuDialog lives here, so the settings dialog is built once per banner
     * binding and reused on later taps.
     */
    private class LockScreenViews {
        LinearLayout leftLayout;
        LinearLayout topAdLayout;
        LinearLayout bottomAdLayout;

        TextView addressText;
        TextView summaryText;
        TextView temperatureUnitText;
        TextView hourText;
        TextView ampmText;
        TextView dayText;
        TextView temperatureText;
        TextView maxTemperatureText;
        TextView minTemperatureText;
        TextView windSpeedText;
        ImageView thumbnailImage;
        ImageView settingsButton;
        ImageView cameraButton;
        UnlockBar unlockBar;
        RecyclerView hourList;

        TextView detailTemperatureText;
        TextView detailTemperatureUnitText;
        TextView detailMaxText;
        TextView detailMinText;
        TextView windLabelText;
        TextView detailWindSpeedText;
        ImageView precipIcon;
        ImageView detailWeatherIcon;
        TextView detailSummaryText;
        RecyclerView dayList;
        RecyclerView detailHourList;
        TextView nameText;
        ImageView shareButton;
        ImageView rateButton;
        TextView humidityText;
        TextView precipitationText;
        TextView windChillText;
        TextView sunriseText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        TextView sunsetText;
        private Dialog menuDialog;
    }

    /**
     * Binds page 0. Listeners are attached even when weather is null, and data is filled in only
     * when it is present. Everything runs inside one try, so an exception, such as an empty daily
     * list failing at get(0), is logged and the views after that point stay unfilled.
     */
    private void bindBannerViews(View bannerLayout, LockScreenViews views) {
        try {
            // Both settings are stored as strings and parsed with Boolean.parseBoolean, so a
            // missing value, or any value other than "true", means Celsius and 24-hour time.
            boolean isFahrenheit=Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE",context));
            boolean isTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            views.leftLayout = (LinearLayout) bannerLayout.findViewById(R.id.ll_native_lock_left);
            views.summaryText = (TextView) bannerLayout.findViewById(R.id.tv_summary_lock);
            views.temperatureUnitText = (TextView) bannerLayout.findViewById(R.id.tv_type_temperate_lock);
            views.hourText = (TextView) bannerLayout.findViewById(R.id.tv_time_hour_lock);
            views.ampmText = (TextView) bannerLayout.findViewById(R.id.tv_type_time_lock_home);
            views.dayText = (TextView) bannerLayout.findViewById(R.id.tv_time_day_lock);

            views.temperatureText = (TextView) bannerLayout.findViewById(R.id.tv_temperature_lock);
            views.maxTemperatureText = (TextView) bannerLayout.findViewById(R.id.tv_temperature_max_lock);
            views.minTemperatureText = (TextView) bannerLayout.findViewById(R.id.tv_temperature_min_lock);
            views.windSpeedText = (TextView) bannerLayout.findViewById(R.id.tv_wind_speed);
            views.thumbnailImage = (ImageView) bannerLayout.findViewById(R.id.iv_thumbnail_weather);
            views.hourList = (RecyclerView) bannerLayout.findViewById(R.id.rv_hour_weather);
            views.settingsButton = (ImageView) bannerLayout.findViewById(R.id.iv_setting_lock);
            views.cameraButton = (ImageView) bannerLayout.findViewById(R.id.iv_camera_lock);
            views.addressText = (TextView) bannerLayout.findViewById(R.id.tv_address_lock);
            views.unlockBar = (UnlockBar) bannerLayout.findViewById(R.id.iv_unlock);

            // Copied to fields so the minute tick can reach this page's clock after binding
            // returns.
            hourText = views.hourText;
            ampmText = views.ampmText;

            views.unlockBar.reset();

            views.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    if (unlockListener != null) {
                        unlockListener.onUnlockEnd();
                    }
                }
            });

            // Signals the start of an unlock on every touch event; returning false leaves the
            // event for the bar itself, so it can still track the slide.
            views.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    unlockListener.onUnlockStart();
                    return false;
                }
            });

            views.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the tap with true before opening the menu; the menu's Done button
                    // later reports with false.
                    clickListener.onIconClick(view, true);
                    showMenuDialog(views, view);
                }
            });

            views.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onIconClick(view, true);
                }
            });

            if (weather != null) {
                Currently currently = weather.getCurrently();
                DataDay today = weather.getDaily().getData().get(0);

                views.unlockBar.setContentDescription("Gif");
                views.addressText.setText(locationName);
                views.dayText.setText(DateFormatter.formatDefaultDate(context));

                views.summaryText.setText(AppUtils.translateSummary(currently.getSummary(), context));
                views.thumbnailImage.setImageResource(AppUtils.getWeatherIcon(currently.getIcon()));

                // Fills the clock at once instead of waiting up to a minute for the first tick.
                updateCurrentTime();

                // The raw wind speed is shown unchanged as mi/h for index 1. Index 0, the default,
                // converts it with mphToKmh, and any other index converts it with mphToMps.
                int windUnitIndex = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
                if (windUnitIndex == 0) {
                    views.windSpeedText.setText(Math.round(AppUtils.mphToKmh(currently.getWindSpeed())) + context.getString(R.string.distance_km));
                } else if (windUnitIndex == 1) {
                    views.windSpeedText.setText(Math.round(currently.getWindSpeed()) + " mi/h");
                } else {
                    views.windSpeedText.setText(Math.round(AppUtils.mphToMps(currently.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
                }

                // In Fahrenheit mode values are shown as stored; otherwise each one passes through
                // AppUtils.convertTemperature before rounding.
                if (isFahrenheit) {
                    views.temperatureText.setText("" + Math.round(currently.getTemperature()));
                    views.maxTemperatureText.setText(context.getString(R.string.max_temperature) + Math.round(today.getTemperatureMax()));
                    views.minTemperatureText.setText(context.getString(R.string.min_temperature) + Math.round(today.getTemperatureMin()));
                    views.temperatureUnitText.setText("f");
                } else {
                    views.temperatureUnitText.setText("c");
                    // Positive one-digit Celsius values get a leading zero: 4.6 rounds to 5 and
                    // shows "05", while 0, -3 and 12 show as "0", "-3" and "12".
                    if ((Math.round(AppUtils.convertTemperature(currently.getTemperature())) < 10) &
                            (Math.round(AppUtils.convertTemperature(currently.getTemperature())) > 0)){
                        views.temperatureText.setText("0"+Math.round(AppUtils.convertTemperature(currently.getTemperature())));
                    }else {
                        views.temperatureText.setText("" +Math.round(AppUtils.convertTemperature(currently.getTemperature())));

                    }

                    views.maxTemperatureText.setText(context.getString(R.string.max_temperature) + Math.round(AppUtils.convertTemperature(today.getTemperatureMax())));
                    views.minTemperatureText.setText(context.getString(R.string.min_temperature) + Math.round(AppUtils.convertTemperature(today.getTemperatureMin())));
                }

                ArrayList<DataHour> hourList = weather.getHourly().getData();

                // The hourly list uses the device offset computed in the constructor. Passing this
                // adapter as the touch listener routes item touches to onItemTouch.
                RecyclerView.Adapter<HourlyForecastAdapter.HourViewHolder> aHourly =
                        new HourlyForecastAdapter(context, hourList, utcOffset, isFahrenheit, isTimeFormat, null, this);
                LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                views.hourList.setLayoutManager(llm);
                views.hourList.setItemAnimator(new DefaultItemAnimator());
                views.hourList.setAdapter(aHourly);
                aHourly.notifyDataSetChanged();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Rebuilds PendingIntents with the same component and request codes 111 to 113 as
     * scheduleAlarm. PendingIntent matching ignores extras, so the missing HOUR_OF_DAY extra does
     * not stop the match.
     */
    private void cancelDailyAlarms() {
        Intent i = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(context, 111, i, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 112, i, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 113, i, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Runs on each minute tick; it has no effect until page 0 has been bound and has set the clock
     * fields.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCurrentTime();
        }
    };

    /**
     * Sends a broadcast with this action string when the menu's Done is tapped; only receivers
     * registered for that action react to it.
     */
    private void sendUnlockBroadcast() {
        Intent intent = new Intent("com.mitetor.weather.channel.accu.liveradarmaps.unlock");
        context.sendBroadcast(intent);
    }

    @Override
    public void updateCurrentTime() {
        // This guard is needed because the tick receiver is registered in the constructor, so
        // ticks can arrive before page 0 exists.
        if (hourText == null || ampmText == null) {
            return;
        }

        try {
            boolean isTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            // 24-hour mode writes "HH:mm" and clears the AM/PM label. 12-hour mode splits a time
            // such as 14:05 into "02:05" and the locale's PM marker.
            if (!isTimeFormat) {
                String time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
                hourText.setText(time);
                ampmText.setText("");
            } else {
                String time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                String ampm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                hourText.setText(time);
                ampmText.setText(ampm);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The owner calls this when the lock screen goes away; an exception such as one from a second
     * unregistration is logged, not thrown.
     */
    public void unregisterTimeReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onItemTouch(View v, int position) {
        // Stops the ViewPager from taking over a drag that starts on an hourly item, so the strip
        // scrolls instead of the page changing.
        pager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This plain View is returned only for positions other than 0 and 1, and it is never added
        // to the container.
        View v = new View(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (position == 0) {
            v = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
            // Adding at indices 0 and 1 keeps the banner before the detail page among the
            // container's children.
            container.addView(v, 0);

            bindBannerViews(v, new LockScreenViews());
        } else if (position == 1) {
            v = inflater.inflate(R.layout.fragment_lock_screen_home, null);
            container.addView(v, 1);

            bindDetailViews(v, new LockScreenViews());
        }
        return v;
    }

    /**
     * Binds page 1, but only when weather is present. No try surrounds this code, so it needs a
     * non-empty daily list; an exception raised here propagates out of instantiateItem.
     */
    private void bindDetailViews(View detailLayout, LockScreenViews views) {
        if (weather != null) {
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean isTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

                views.topAdLayout = (LinearLayout) detailLayout.findViewById(R.id.ll_native_adview_lock_top);
                views.bottomAdLayout = (LinearLayout) detailLayout.findViewById(R.id.ll_native_adview_lock_botton);

            views.detailTemperatureText = (TextView) detailLayout.findViewById(R.id.tv_temperature_lock_details);
            views.detailTemperatureUnitText = (TextView) detailLayout.findViewById(R.id.tv_type_temperature_details);
            views.detailMaxText = (TextView) detailLayout.findViewById(R.id.tv_temperature_max_lock_details);
            views.detailMinText = (TextView) detailLayout.findViewById(R.id.tv_temperature_min_lock_details);
            views.windLabelText = (TextView) detailLayout.findViewById(R.id.tv_wind_details);
            views.detailWindSpeedText = (TextView) detailLayout.findViewById(R.id.tv_wind_speed_details);
            views.detailSummaryText = (TextView) detailLayout.findViewById(R.id.tv_summary_details);
            views.precipIcon = (ImageView) detailLayout.findViewById(R.id.iv_precip_type_lock_details);
            views.dayList = (RecyclerView) detailLayout.findViewById(R.id.rv_day_lock_details);
            views.detailHourList = (RecyclerView) detailLayout.findViewById(R.id.rv_hour_lock_details);
            views.nameText = (TextView) detailLayout.findViewById(R.id.tv_name_lock);
            views.humidityText = (TextView) detailLayout.findViewById(R.id.tvHumidityLock);
            views.precipitationText = (TextView) detailLayout.findViewById(R.id.tvPrecipitationLock);
            views.windChillText = (TextView) detailLayout.findViewById(R.id.tvWindChillLock);
            views.sunriseText = (TextView) detailLayout.findViewById(R.id.tvSunriseLock);
            views.dewPointText = (TextView) detailLayout.findViewById(R.id.tvDewPointLock);
            views.cloudCoverText = (TextView) detailLayout.findViewById(R.id.tvCloudCoverLock);
            views.pressureText = (TextView) detailLayout.findViewById(R.id.tvPressureLock);
            views.sunsetText = (TextView) detailLayout.findViewById(R.id.tvSunsetLock);
            views.detailWeatherIcon = (ImageView) detailLayout.findViewById(R.id.iv_weather_details_lock);

            views.shareButton = (ImageView) detailLayout.findViewById(R.id.iv_share_details_lock);
            views.rateButton = (ImageView) detailLayout.findViewById(R.id.iv_rate_details_lock);

            Currently currently = weather.getCurrently();
            ArrayList<DataDay> daily = weather.getDaily().getData();
            ArrayList<DataHour> hours = weather.getHourly().getData();
            DataDay today = weather.getDaily().getData().get(0);
            // The daily adapter receives this zone id, while the hourly adapter receives
            // utcOffset.
            String zone = weather.getTimezone();

            views.nameText.setText(locationName);
            // Selecting the TextView lets it scroll long names when its layout uses marquee
            // ellipsizing.
            views.nameText.setSelected(true);

            views.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onIconClick(view, true);
                }
            });

            views.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onIconClick(view, true);
                }
            });

            // Cloud cover and humidity are fractions scaled to percent: 0.37 × 100 rounds to "37
            // %".
            views.cloudCoverText.setText(Math.round(currently.getCloudCover() * 100.0) + " %");

            views.precipIcon.setImageResource(AppUtils.getWeatherIcon(currently.getIcon()));
            views.detailWeatherIcon.setImageResource(AppUtils.getWeatherIcon(currently.getIcon()));
            views.humidityText.setText(Math.round(currently.getHumidity() * 100.0) + " %");

            // The pressure unit defaults to index 1, hPa, which is shown rounded. Index 0 gives
            // mmHg, index 2 gives atm and any other index gives mbar, each through its own
            // AppUtils converter.
            int pressureUnitIndex=PreferenceHelper.getIntSPR("key_pressure_unit",context,1);
            if (pressureUnitIndex==0){
                views.pressureText.setText(AppUtils.toMmHg(currently.getPressure()) + " " + context.getString(R.string.mmhg_str));
            }else if (pressureUnitIndex==1){
                views.pressureText.setText(Math.round(currently.getPressure()) + " " + context.getString(R.string.hpa_str));
            }else if (pressureUnitIndex==2){
                views.pressureText.setText(AppUtils.toAtm(currently.getPressure()) + " " + context.getString(R.string.atm_str));
            }else {
                views.pressureText.setText(AppUtils.toMbar(currently.getPressure())+ " " + context.getString(R.string.mbar_str));
            }

            // Dew point follows the same rule as the temperatures: raw in Fahrenheit mode,
            // converted otherwise.
            views.dewPointText.setText("" + Math.round(isFahrenheit ? currently.getDewPoint() : AppUtils.convertTemperature(currently.getDewPoint())));
            views.detailSummaryText.setText(AppUtils.translateSummary(currently.getSummary(), context));
            views.windLabelText.setText(AppUtils.getWindDirection(currently.getWindBearing(), context));

            if (!isTimeFormat) {
                // Sunrise and sunset are in seconds; multiplying by 1000L turns them into
                // milliseconds in long arithmetic before they are formatted with utcOffset.
                views.sunriseText.setText(DateFormatter.formatMillis(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, utcOffset, "HH:mm"));
                views.sunsetText.setText(DateFormatter.formatMillis(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, utcOffset, "HH:mm"));
            } else {
                views.sunriseText.setText(DateFormatter.formatMillis(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, utcOffset, "hh:mm a"));
                views.sunsetText.setText(DateFormatter.formatMillis(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, utcOffset, "hh:mm a"));
            }

            int windUnitIndex = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
            if (windUnitIndex == 0) {
                views.detailWindSpeedText.setText(Math.round(AppUtils.mphToKmh(currently.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (windUnitIndex == 1) {
                views.detailWindSpeedText.setText(Math.round(currently.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            } else {
                views.detailWindSpeedText.setText(Math.round(AppUtils.mphToMps(currently.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
            }

            // Index 0, the default, converts to mm and prints up to six decimals with no trailing
            // zeros, so 0.254 shows "0.254". Any other index prints the raw intensity with four
            // decimals in the default locale, so 0.01 shows "0.0100", and the inch label follows
            // with no space.
            int precipitationUnitIndex = PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0);
            if (precipitationUnitIndex == 0){
                DecimalFormat df=new DecimalFormat("#.######");
                views.precipitationText.setText(df.format(AppUtils.precipitationToMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.mm_str));
            }else {
                views.precipitationText.setText(String.format("%.4f", currently.getPrecipIntensity()) + context.getString(R.string.inch_str));
            }
            if (isFahrenheit) {
                // Apparent temperature fills the wind-chill field, with the same Fahrenheit or
                // converted rule as the main value.
                views.windChillText.setText(Math.round(currently.getApparentTemperature()) + "");
                views.detailTemperatureUnitText.setText("f");
                views.detailTemperatureText.setText(Math.round(currently.getTemperature()) + "");
                views.detailMinText.setText(Math.round(today.getTemperatureMin()) + "");
                views.detailMaxText.setText(Math.round(today.getTemperatureMax()) + "");
            } else {
                views.windChillText.setText(Math.round(AppUtils.convertTemperature(currently.getApparentTemperature())) + "");
                views.detailTemperatureUnitText.setText("c");
                if ((Math.round(AppUtils.convertTemperature(currently.getTemperature())) < 10) &
                        (Math.round(AppUtils.convertTemperature(currently.getTemperature())) > 0)){
                    views.detailTemperatureText.setText("0"+Math.round(AppUtils.convertTemperature(currently.getTemperature())));
                }else {
                    views.detailTemperatureText.setText("" +Math.round(AppUtils.convertTemperature(currently.getTemperature())));
                }
                views.detailMinText.setText(Math.round(AppUtils.convertTemperature(today.getTemperatureMin())) + "");
                views.detailMaxText.setText(Math.round(AppUtils.convertTemperature(today.getTemperatureMax())) + "");
            }

            RecyclerView.Adapter<HourlyForecastAdapter.HourViewHolder> aHourly =
                    new HourlyForecastAdapter(context, hours, utcOffset, isFahrenheit, isTimeFormat, null, this);
            LinearLayoutManager lhl = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            views.detailHourList.setLayoutManager(lhl);
            views.detailHourList.setItemAnimator(new DefaultItemAnimator());
            views.detailHourList.setAdapter(aHourly);
            aHourly.notifyDataSetChanged();

            RecyclerView.Adapter<DayForecastAdapter.DayViewHolder> aDaily =
                    new DayForecastAdapter(context, daily, zone, isFahrenheit, null, null);
            LinearLayoutManager ldl = new LinearLayoutManager(
                    context, LinearLayoutManager.VERTICAL, false);
            views.dayList.setLayoutManager(ldl);
            views.dayList.setItemAnimator(new DefaultItemAnimator());
            // Vertical daily list with nested scrolling on; on API 23 and later it also gets a
            // minimum height of 600 pixels.
            views.dayList.setNestedScrollingEnabled(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                views.dayList.setMinimumHeight(600);
            }
            views.dayList.setAdapter(aDaily);
            aDaily.notifyDataSetChanged();
        }
    }

    /**
     * Builds the overlay dialog lazily, once per holder. Every call then reloads both toggles from
     * preferences, re-attaches their listeners and shows the dialog.
     */
    private void showMenuDialog(LockScreenViews views, View view) {
        if (views.menuDialog == null) {
            views.menuDialog = new Dialog(context);
            // A transparent window background means only the inflated layout is visible.
            views.menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_rename, null);

            // requestFeature must be called before any content is set, which is why it precedes
            // setContentView.
            views.menuDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The adapter runs with a Service context and has no activity window. This window type
            // lets the dialog appear over other windows, which requires the overlay permission;
            // API 26 and later accept only TYPE_APPLICATION_OVERLAY for it.
            views.menuDialog.getWindow().setType(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            views.menuDialog.setContentView(layout);
            views.menuDialog.setCancelable(true);
            AppUtils.resizeDialogView(context, layout, 90, -1);
        }

        ToggleButton tgLockScreen = (ToggleButton) views.menuDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton tgNotificationScreen = (ToggleButton) views.menuDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView done = (TextView) views.menuDialog.findViewById(R.id.tvDoneLock);

        // The daily notification flag is stored as the string "true" or "false", and the
        // lock-screen flag as a boolean; both are read each time so the toggles show the saved
        // state.
        tgNotificationScreen.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        tgLockScreen.setChecked(preferences.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // When notifications are off the toggle cannot be clicked; its listener still checks again
        // before acting.
        if (this.notificationChecker.isNotificationEnabled()) {
            tgNotificationScreen.setClickable(true);
        } else {
            tgNotificationScreen.setClickable(false);
        }

        // Switching on starts ServiceLockScreen and saves true; switching off stops it and saves
        // false.
        tgLockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    startLockService();
                    preferences.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockService();
                    preferences.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }
            }
        });

        tgNotificationScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checks again at change time. When notifications are enabled, it schedules or
                // cancels the three alarms and saves the flag; otherwise it only shows a toast,
                // leaving the saved flag and the alarms unchanged.
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the tap with false, dismisses the dialog, then sends the unlock
                // broadcast.
                clickListener.onIconClick(view, false);
                views.menuDialog.dismiss();
                sendUnlockBroadcast();
            }
        });
        views.menuDialog.show();
    }

    /**
     * Removes the page's view and also unregisters the adapter from all three AdConfig observer
     * lists; this happens whichever page is destroyed, so no observer callbacks reach this adapter
     * after the first page is removed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object obj) {
        ((ViewPager) container).removeView((View) obj);
        AdConfig.currentWeatherObservers.unregister(this);
        AdConfig.dailyWeatherObservers.unregister(this);
        AdConfig.alertWeatherObservers.unregister(this);
    }

    /**
     * Empty interface that serves only as the type of the constructor's callback parameter.
     */
    public interface LockScreenCallback {
    }
}
