package com.mitetor.weather.channel.accu.liveradarmaps.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.radar.RadarType;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.news.DailyNewsPrefs;
import com.mitetor.weather.channel.accu.liveradarmaps.news.ScreenStateReceiver;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.radartypes.RadarTypeSelector;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.AdConfig;
import com.mitetor.weather.channel.accu.liveradarmaps.widgets.KWidgetProvider;
import com.mitetor.weather.channel.accu.liveradarmaps.widgets.NewWidgetProviderTrans;
import com.mitetor.weather.channel.accu.liveradarmaps.widgets.WidgetProvider;
import com.mitetor.weather.channel.accu.liveradarmaps.widgets.WidgetProviderTrans;
import com.utility.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers. Weather values arrive in US units (°F, mph, inches per hour, hPa), times in
 * UNIX seconds and icons as hyphenated keys such as "partly-cloudy-day".
 */
public class AppUtils {

    private static final int REQUEST_OVERLAY_PERMISSION = 1102;

    private static final int REQUEST_WEATHER_NEWS_ALARM = 1;

    /**
     * The daily weather news is offered at this hour of the day.
     */
    private static final int WEATHER_NEWS_HOUR = 7;

    private static final String[] WIND_DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private static MaterialDialog loadingDialog;

    private static boolean fragmentShown;

    // Units

    public static double convertTemperature(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double mphToKmh(double mph) {
        return mph * 1.609344;
    }

    public static double mphToMps(double mph) {
        return mph * 0.44704;
    }

    public static double precipitationToMm(double inches) {
        return inches * 25.4;
    }

    public static String pressureToHpa(double hpa) {
        return String.valueOf(Math.round(hpa));
    }

    public static String toMmHg(double hpa) {
        return String.valueOf(Math.round(hpa * 0.750062));
    }

    public static String toAtm(double hpa) {
        return new DecimalFormat("#.###").format(hpa * 0.000986923);
    }

    public static String toMbar(double hpa) {
        return String.valueOf(Math.round(hpa));
    }

    /**
     * Whole degrees, with 1 to 9 written with a leading zero as on the other screens.
     */
    public static String formatTemperature(long temperature) {
        if (temperature > 0 && temperature < 10) {
            return "0" + temperature;
        }
        return String.valueOf(temperature);
    }

    /**
     * Speed with its label in the unit chosen under key_wind_speed_unit: 0 km/h, 1 mph, else m/s.
     */
    public static String formatWindSpeed(Context context, double mph) {
        int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
        if (windUnit == 0) {
            return Math.round(mphToKmh(mph)) + " " + context.getString(R.string.distance_km);
        } else if (windUnit == 1) {
            return Math.round(mph) + " " + context.getString(R.string.MPH);
        }
        return Math.round(mphToMps(mph)) + " " + context.getString(R.string.distance_mpers);
    }

    /**
     * Label of a Precipitation, Pressure or WindSpeed unit; units without a string keep their name.
     */
    public static String getLabel(Context context, Enum<?> unit) {
        switch (unit.name()) {
            case "Kmh":
                return context.getString(R.string.distance_km);
            case "Mph":
                return context.getString(R.string.MPH);
            case "Ms":
                return context.getString(R.string.distance_mpers);
            case "mm":
                return context.getString(R.string.mm_str);
            case "in":
                return context.getString(R.string.inch_str);
            case "mmHg":
                return context.getString(R.string.mmhg_str);
            case "hPa":
                return context.getString(R.string.hpa_str);
            case "mbar":
                return context.getString(R.string.mbar_str);
            default:
                return unit.name();
        }
    }

    public static boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    // Icons, texts and dates

    /**
     * Null, empty or unknown keys give the cloudy icon.
     */
    @DrawableRes
    public static int getWeatherIcon(String icon) {
        if (icon == null) return R.drawable.ic_status_cloudy;
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_status_clear_day;
            case "clear-night":
                return R.drawable.ic_status_clear_night;
            case "rain":
                return R.drawable.ic_status_rain;
            case "snow":
                return R.drawable.ic_status_snow;
            case "sleet":
                return R.drawable.ic_status_sleet;
            case "wind":
                return R.drawable.ic_status_wind;
            case "fog":
                return R.drawable.ic_status_fog;
            case "partly-cloudy-day":
                return R.drawable.ic_status_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_status_partly_cloudy_night;
            default:
                return R.drawable.ic_status_cloudy;
        }
    }

    /**
     * The summary of the weather server is English text. A string resource named "summary_" plus
     * the lower-case words joined by '_' ("Partly Cloudy" -> summary_partly_cloudy) replaces it;
     * without one the text is shown as it came.
     */
    public static String translateSummary(String summary, Context context) {
        if (summary == null) return "";
        String name = "summary_" + summary.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) return summary;
        return context.getString(id);
    }

    /**
     * Compass point the wind blows from, to the nearest eighth of the circle.
     */
    public static String getWindDirection(double bearing, Context context) {
        int index = (int) Math.round((((bearing % 360) + 360) % 360) / 45.0) % 8;
        return WIND_DIRECTIONS[index];
    }

    public static boolean shouldHidePrecipType(Context context, String precipType) {
        return precipType == null || precipType.isEmpty();
    }

    /**
     * "rain" -> "Rain".
     */
    public static String getPrecipTypeText(Context context, String precipType) {
        if (precipType == null || precipType.isEmpty()) return "";
        return precipType.substring(0, 1).toUpperCase(Locale.getDefault()) + precipType.substring(1);
    }

    /**
     * Date of a time in milliseconds, in the named time zone.
     */
    public static String formatDate(long millis, String timeZone, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timeZone != null) format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(millis);
    }

    /**
     * Short day name of a time in seconds, in the named time zone.
     */
    public static String formatDate(long seconds, String timeZone, Context context) {
        return formatDate(seconds * 1000L, timeZone, "EEE");
    }

    // Addresses and weather

    /**
     * The key of the weather cache and of the widgets' addresses.
     */
    public static String buildLocationKey(double lat, double lng) {
        return lat + "," + lng;
    }

    /**
     * The address of the pager's list whose key is addressId, or null.
     */
    public static Address getAddressById(Context context, String addressId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses == null || addressId == null) return null;
        for (Address address : addresses) {
            if (address.getGeometry() == null || address.getGeometry().getLocation() == null) continue;
            String key = buildLocationKey(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            if (addressId.equals(key)) return address;
        }
        return null;
    }

    /**
     * A forecast document as WeatherEntity, or null when it cannot be read.
     */
    public static WeatherEntity parseWeatherEntity(String json) {
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    /**
     * Bundled cities of a country, from the asset cities/[country].txt, in the "[dev]" and ';'
     * format CountryTracker reads. Empty when there is no such asset.
     */
    public static String readCityData(Context context, String country) {
        try (InputStream in = context.getAssets().open("cities/" + country + ".txt")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Lower case without accents, for matching typed city names.
     */
    public static String toSearchName(String name) {
        if (name == null) return "";
        String plain = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return plain.toLowerCase(Locale.US);
    }

    // Widgets and services

    /**
     * Redraws every widget of the four providers.
     */
    public static void refreshWidgets(Context context) {
        Class<?>[] providers = {WidgetProvider.class, WidgetProviderTrans.class,
                NewWidgetProviderTrans.class, KWidgetProvider.class};
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class<?> provider : providers) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            if (ids == null || ids.length == 0) continue;
            Intent intent = new Intent(context, provider);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * While the lock screen shows, its pages are brought up to date through the minute tick's hub.
     */
    public static void updateLockScreen(Context context) {
        if (AdConfig.isLockScreenShowing) AdConfig.timeTicker.onTimeTick();
    }

    // State and permissions

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return false;
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * No setting offers full addresses, so the short "region, country" form is used.
     */
    public static boolean isFullAddressEnabled(Context context) {
        return false;
    }

    /**
     * This build has one weather source, the forecast server, so its data is always requested.
     */
    public static boolean isAccuWeather(Context context) {
        return true;
    }

    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Opens the system page for the overlay permission; the answer comes back to the activity
     * under request code 1102.
     */
    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
        }
    }

    /**
     * Sets the daily alarm that offers the weather news. DailyNewsPrefs cancels it with the same
     * request code and receiver.
     */
    public static void scheduleWeatherNewsAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        Intent intent = new Intent(context, ScreenStateReceiver.class);
        intent.putExtra("seAlarmClock", "seAlarmClock");
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, REQUEST_WEATHER_NEWS_ALARM,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, WEATHER_NEWS_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        moveToTomorrowIfPassed(calendar);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    /**
     * Moves a daily alarm's first trigger, set to a time of today, to tomorrow once that time has
     * passed, so the alarm does not fire at once.
     */
    public static void moveToTomorrowIfPassed(Calendar calendar) {
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * First run, before the settings are saved: the weather news is on unless turned off, so its
     * alarm is set here.
     */
    public static void initFirstLaunch(Context context) {
        if (DailyNewsPrefs.isWeatherNewsEnabled(context)) {
            scheduleWeatherNewsAlarm(context);
        }
    }

    /**
     * With no radar layer chosen yet, the first one offered is saved, as the radar menu does.
     */
    public static void initRadarSettings(Context context) {
        if (PreferenceHelper.getRadarType(context).isEmpty()) {
            List<RadarType> radarTypes = RadarTypeSelector.selectRadarTypes(context);
            if (!radarTypes.isEmpty()) {
                PreferenceHelper.setRadarType(context, radarTypes.get(0).type);
            }
        }
    }

    // Views

    public static void setFragmentShown(Context context, boolean shown) {
        fragmentShown = shown;
    }

    /**
     * Shows the plain colour in place of the weather picture.
     */
    public static void setBackgroundColor(Context context, @ColorRes int colorRes, ImageView view) {
        view.setImageDrawable(null);
        view.setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    /**
     * Sizes a dialog's content to a share of the screen; -1 keeps that side wrapping its content.
     */
    public static void resizeDialogView(Context context, View view, int widthPercent, int heightPercent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = widthPercent < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
                : metrics.widthPixels * widthPercent / 100;
        params.height = heightPercent < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
                : metrics.heightPixels * heightPercent / 100;
        view.setLayoutParams(params);
        if (widthPercent >= 0) view.setMinimumWidth(params.width);
    }

    /**
     * An indeterminate "loading" dialog, not yet shown.
     */
    public static MaterialDialog createLoadingDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content(R.string.alert_loading_data)
                .progress(true, 0)
                .build();
    }

    /**
     * Shows a loading dialog with the message until dismissLoading; a dialog still showing is
     * replaced.
     */
    public static void showMessage(Context context, String message) {
        dismissLoading();
        try {
            loadingDialog = createLoadingDialog(context);
            loadingDialog.setContent(message);
            loadingDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
            loadingDialog = null;
        }
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            loadingDialog = null;
        }
    }
}
