/*
 * Drives a home-screen weather widget. onUpdate calls updateWidget for each widget id, which looks
 * up the address saved for that widget through WidgetNavigator and shows an empty layout if there
 * is none. Otherwise it starts a WeatherUpdateTask, which loads preferences and cached weather off
 * the main thread and hands the result to populateViews to fill the RemoteViews. Button taps come
 * back to this provider as broadcasts carrying an action extra and a widget id, and onReceive
 * turns them into address moves or a forced refresh through WidgetService. The temperatureUnit and
 * timeFormat fields are shared state: loadPreferences writes them and view building reads them.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.mitetor.weather.channel.accu.liveradarmaps.activities.SettingActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.WeatherIconMapper;
import com.mitetor.weather.channel.accu.liveradarmaps.util.DateFormatter;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.DataHour;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.service.WidgetService;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * These are defaults until loadPreferences runs, and the code only ever compares against "C"
     * and "12h", so any other value means Fahrenheit or 24-hour.
     */
    private String temperatureUnit = "C";
    private String timeFormat = "12h";
    /**
     * Holds only the latest task. Each updateWidget call replaces it, and earlier tasks still
     * finish and draw their own widget id.
     */
    private WeatherUpdateTask updateTask = null;
    private PreferenceHelper preferences = new PreferenceHelper();
    /**
     * Created on first use by either onReceive or updateWidget, so both paths must null-check it.
     */
    private WidgetNavigator navigator;

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget instance is removed. Failures are swallowed so
        // super.onDisabled is still reached.
        try {
            WidgetStateStore.clearWidgetStore(context);
            if (AppUtils.isServiceRunning(context, WidgetService.class)) {
                context.stopService(new Intent(context, WidgetService.class));
            }
        } catch (Exception e) {
        }
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            // Starts the refresh service when the first widget instance is placed; any exception
            // is ignored.
            WidgetService.startRefresh(context, new Intent(context, WidgetService.class));
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no intent or no extras, action stays empty and nothing custom is dispatched; only
        // super.onReceive runs.
        String action = "";
        int appWidgetId = -1;
        if (!(intent == null || intent.getExtras() == null)) {
            Bundle bundle = intent.getExtras();
            // This key must match the extra written in buildActionIntent, or taps are silently
            // ignored.
            if (bundle.containsKey("com.mitetor.weather.channel.accu.liveradarmapsWIDGET_ACTION")) {
                action = bundle.getString("com.mitetor.weather.channel.accu.liveradarmapsWIDGET_ACTION", "");
            }
            if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }
            if (!action.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + action);
                if (this.navigator == null) {
                    this.navigator = new WidgetNavigator();
                }
                // The checks are separate ifs, but each action string can match at most one of
                // them.
                if (action.equals("WIDGET_NEXT")) {
                    this.navigator.moveToNextAddress(context, appWidgetId);
                }
                if (action.equals("WIDGET_PREVIOUS")) {
                    this.navigator.moveToPreviousAddress(context, appWidgetId);
                }
                if (action.equals("WIDGET_REFRESH")) {
                    // The refresh path removes the widget's address id from activeAddressIds,
                    // which lifts the guard populateViews checks before asking for a new fetch.
                    String entityId = WidgetStateStore.getWidgetAddressId(context, appWidgetId);
                    if (WidgetStateStore.activeAddressIds.contains(entityId)) {
                        WidgetStateStore.activeAddressIds.remove(entityId);
                    }
                    // The widget is marked refreshing before the redraw so that populateViews sees
                    // the flag and shows the spinning refresh icon.
                    WidgetStateStore.markWidgetRefreshing(appWidgetId, entityId);
                    AppUtils.refreshWidgets(context);
                    // Passes only the id with a null address; populateViews passes the reverse.
                    requestRefresh(context, null, entityId);
                }
            }
        }
        // Lets AppWidgetProvider route the standard widget broadcasts, such as updates, to
        // onUpdate and onDisabled. The custom actions like "WIDGET_NEXT7" are left to the code
        // above.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget is updated inside its own try, so one failure does not stop the rest.
        for (int widgetId : appWidgetIds) {
            try {
                updateWidget(context, appWidgetManager, widgetId);
            } catch (Exception e) {
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (this.navigator == null) {
            this.navigator = new WidgetNavigator();
        }
        preferences.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        // The position stored per widget selects which saved address this widget shows.
        Address address = this.navigator.loadAddressForWidget(context, WidgetStateStore.getWidgetAddressPosition(context, appWidgetId), appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget);
        if (address == null) {
            // The empty layout reads timeFormat, so preferences are loaded here, synchronously,
            // before building it.
            loadPreferences(context);
            appWidgetManager.updateAppWidget(appWidgetId, buildEmptyViews(context, appWidgetId));
            return;
        }
        // The key derived from latitude and longitude is used both to look up cached weather and
        // to check activeAddressIds in populateViews.
        String locationKey = AppUtils.buildLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
        this.updateTask = new WeatherUpdateTask(context, appWidgetManager, appWidgetId, views, address, locationKey);
        // The string argument is never read by doInBackground.
        this.updateTask.execute("");
    }

    /**
     * Loads data in doInBackground off the main thread, then builds and pushes the views in
     * onPostExecute on the main thread.
     */
    private class WeatherUpdateTask extends AsyncTask<String, Void, WeatherEntity> {
        private Address address;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private Context context;
        private String locationKey;
        private RemoteViews views;

        public WeatherUpdateTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String locationKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.address = address;
            this.locationKey = locationKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            // Writes the provider's unit and time fields here, before onPostExecute reads them in
            // populateViews.
            loadPreferences(this.context);
            // A null result sends populateViews to its placeholder branch.
            return navigator.getWeatherData(this.context, this.locationKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            populateViews(this.context, this.appWidgetManager, this.appWidgetId, this.views, this.address, this.locationKey, weatherEntity);
        }
    }

    private void populateViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String locationKey, WeatherEntity weatherEntity) {
        String dayDate = DateFormatter.formatNowWithPattern(context, "EEE") + " " + DateFormatter.formatDefaultDate(context);
        // Device offset in milliseconds, including daylight saving when in effect. For example, a
        // UTC+1 zone with a one-hour summer shift gives 3,600,000 + 3,600,000 = 7,200,000.
        int gmtOffset = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            gmtOffset += TimeZone.getDefault().getDSTSavings();
        }
        String time24h = DateFormatter.formatNow(gmtOffset, "HH:mm");
        // time24h is shown only when the format is not "12h".
        views.setTextViewText(R.id.tv_date_time, this.timeFormat.equals("12h") ? DateFormatter.formatNow(gmtOffset, "hh:mm a") : time24h);
        views.setTextViewText(R.id.tv_day_widget, dayDate);
        views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
        // Default background, replaced below whenever weather for the present hour is found.
        views.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);
        // Set true only when the no-data branch sends a new refresh request; it forces the spinner
        // further down.
        boolean needRefresh = false;
        if (weatherEntity != null) {
            int offset = 0;
            try {
                // The forecast offset is in hours, so "5.5" becomes 5.5 × 3,600,000 = 19,800,000
                // ms. A parse failure leaves 0.
                offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0f * 60.0f * 1000.0f);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // The device's own offset takes precedence over the forecast's
            if (offset != gmtOffset) {
                offset = gmtOffset;
            }
            DateFormatter.formatNow(offset, "HH:mm");
            if (this.timeFormat.equals("12h")) {
                DateFormatter.formatNow(offset, "hh:mm a");
            }
            // Keys have the form two-digit year, month, day, hour, so equal keys mean the same
            // clock hour under the same offset. Forecast times are in seconds, hence the × 1000.
            String nowHourKey = DateFormatter.formatNow(offset, "yyMMddHH");
            String currentlyHourKey = DateFormatter.formatMillis(weatherEntity.getCurrently().getTime() * 1000L, offset, "yyMMddHH");
            if (currentlyHourKey == null || !nowHourKey.equals(currentlyHourKey)) {
                ArrayList<DataHour> dataHours = weatherEntity.getHourly().getData();
                // Current data is stale: use the hourly entry for the present hour
                DataHour matchedHour = null;
                // The first non-null entry whose hour key matches wins. If none matches, only the
                // date, time, address and default background set above are shown, and no refresh
                // is requested from here.
                for (int i = 0; i < dataHours.size(); i++) {
                    DataHour hour = dataHours.get(i);
                    if (hour != null && nowHourKey.equals(DateFormatter.formatMillis(hour.getTime() * 1000L, offset, "yyMMddHH"))) {
                        matchedHour = hour;
                        break;
                    }
                }
                if (matchedHour != null) {
                    views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    views.setTextViewText(R.id.tv_summary_widget, AppUtils.translateSummary(matchedHour.getSummary(), context));
                    views.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIcon(matchedHour.getIcon()));
                    views.setImageViewResource(R.id.iv_default_background_widget, WeatherIconMapper.getWidgetBackground(matchedHour.getIcon()));
                    if (this.temperatureUnit.equals("C")) {
                        // In Celsius mode the rounded stored temperature goes through
                        // convertTemperature and is rounded again. In Fahrenheit mode the stored
                        // value is only rounded.
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(AppUtils.convertTemperature(Math.round(matchedHour.getTemperature()))));
                        views.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(matchedHour.getTemperature()));
                        views.setTextViewText(R.id.tv_temperature_type, "O F");
                    }
                    // Clears any bitmap on iv_background_widget.
                    views.setImageViewBitmap(R.id.iv_background_widget, null);
                    // 1,800,000 ms is 30 minutes. A refresh is requested only on this
                    // hourly-fallback path, when the data was updated at least that long ago.
                    if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L) {
                        requestRefresh(context, address, null);
                    }
                }
            } else {
                // Current conditions cover the present hour, so they are used directly and no age
                // check is made.
                views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                views.setTextViewText(R.id.tv_summary_widget, AppUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIcon(weatherEntity.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, WeatherIconMapper.getWidgetBackground(weatherEntity.getCurrently().getIcon()));
                if (this.temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(AppUtils.convertTemperature(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                    views.setTextViewText(R.id.tv_temperature_type, "O F");
                }
                views.setImageViewBitmap(R.id.iv_background_widget, null);
            }
        } else {
            // When the location key is already in activeAddressIds, no new request is sent and the
            // spinner is not forced.
            if (!WidgetStateStore.activeAddressIds.contains(locationKey)) {
                requestRefresh(context, address, null);
                needRefresh = true;
            } else {
                needRefresh = false;
            }
            // Placeholder content while no weather data is available.
            views.setTextViewText(R.id.tv_address_widget, "--");
            views.setTextViewText(R.id.tv_summary_widget, "--");
            views.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIcon(""));
            views.setImageViewResource(R.id.iv_default_background_widget, WeatherIconMapper.getWidgetBackground(""));
            views.setTextViewText(R.id.tv_temperature_widget, "");
            views.setTextViewText(R.id.tv_temperature_type, "");
        }
        // buildActionIntent gives each button and widget a distinct action, so these three
        // PendingIntents do not overwrite one another.
        PendingIntent nextIntent = buildActionIntent(context, appWidgetId, "WIDGET_NEXT");
        PendingIntent previousIntent = buildActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
        PendingIntent refreshIntent = buildActionIntent(context, appWidgetId, "WIDGET_REFRESH");
        views.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        // The next and previous icons are always hidden here, even though their click intents are
        // set.
        views.setViewVisibility(R.id.iv_next_widget, View.GONE);
        views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
        DebugLog.loge("isWidgetRefreshing: " + WidgetStateStore.isWidgetRefreshing(appWidgetId));
        // The refreshing flag in WidgetStateStore picks between the static refresh button and its
        // animation. needRefresh below can only switch the widget to the animation, never back.
        if (WidgetStateStore.isWidgetRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        if (needRefresh) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }
        Intent mainIntent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action makes each widget's intent distinct. With request code
        // 0 and FLAG_UPDATE_CURRENT, this keeps one widget's address extra from replacing
        // another's.
        mainIntent.setAction(String.valueOf(appWidgetId));
        mainIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.ll_widget, PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Pushes the finished layout; nothing on this widget changes until this call.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public void loadPreferences(Context context) {
        // Preferences are stored as strings. Boolean.parseBoolean gives true only for "true" in
        // any letter case, so a missing value or null selects 24-hour time and Celsius.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
            this.timeFormat = "12h";
        } else {
            this.timeFormat = "24h";
        }
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context))) {
            this.temperatureUnit = "F";
        } else {
            this.temperatureUnit = "C";
        }
    }

    /**
     * Layout for a widget with no address. Tapping it opens SettingActivity with the widget id
     * extra. The time here comes from the current millis through UtilsLib, not from the
     * offset-based formatting in populateViews.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        views.setTextViewText(R.id.tv_day_widget_empty, DateFormatter.formatNowWithPattern(context, "EEE") + " " + DateFormatter.formatDefaultDate(context));
        views.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.partly_cloudy_day_widget_bg);
        if (this.timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            // 24-hour pattern, used whenever timeFormat is anything other than "12h".
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    private PendingIntent buildActionIntent(Context context, int widgetId, String action) {
        // An explicit target, so the broadcast returns to this provider's onReceive.
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("com.mitetor.weather.channel.accu.liveradarmapsWIDGET_ACTION", action);
        // Appending the id gives an action such as "WIDGET_REFRESH7". Since every PendingIntent
        // here uses request code 0, a shared action would let FLAG_UPDATE_CURRENT overwrite the
        // extras of other buttons and widgets. onReceive reads the action from the extra, not from
        // getAction.
        intent.setAction(action + String.valueOf(widgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Callers pass either an address from populateViews or an entity id from onReceive, leaving
     * the other one null.
     */
    public void requestRefresh(Context context, Address address, String entityId) {
        Intent serviceIntent = new Intent(context, WidgetService.class);
        serviceIntent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        serviceIntent.putExtra("ADDRESS_ENTITY", address);
        serviceIntent.putExtra("ADDRESS_ENTITY_ID", entityId);
        // All refresh requests go through WidgetService.startRefresh, the same entry point
        // onEnabled uses.
        WidgetService.startRefresh(context, serviceIntent);
    }
}
