/*
 * Draws a weather widget that shows one saved address at a time and reacts to its next, previous
 * and refresh buttons. Update broadcasts go through onUpdate, which reads the time and unit
 * preferences into fields and picks each widget's address through WidgetNavigator. It then loads
 * that address's weather in an AsyncTask, and bindWeatherViews turns the result into RemoteViews.
 * Button taps come back as broadcasts to this same provider, carrying a command extra and the
 * widget id. Per-widget address and refresh state live in WidgetStateStore, and refresh work is
 * handed to WidgetTransService.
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
import com.mitetor.weather.channel.accu.liveradarmaps.service.WidgetTransService;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProviderTrans extends AppWidgetProvider {

    /**
     * Created lazily in onReceive and updateWidget, because the system may build a new receiver
     * instance for each broadcast.
     */
    private WidgetNavigator navigator;
    /**
     * Both format fields are overwritten by loadFormatPreferences, which onUpdate calls before
     * drawing any widget.
     */
    private String temperatureUnit = "C";
    private String timeFormat = "12h";
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    /**
     * The load last started by this provider instance.
     */
    private WeatherLoadTask loadTask = null;


    @Override
    public void onDisabled(Context context) {
        try {
            // Runs when the last widget of this provider is removed. It clears the stored
            // per-widget JSON and the in-memory flags, then stops the refresh service if it is
            // running. Errors are only logged, so super.onDisabled still runs.
            WidgetStateStore.clearWidgetStore(context);
            if (AppUtils.isServiceRunning(context, WidgetTransService.class)) {
                Intent intent = new Intent(context, WidgetTransService.class);
                context.stopService(intent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            Intent intent = new Intent(context, WidgetTransService.class);
            // Starts the refresh service as soon as the first widget is placed.
            WidgetTransService.startRefresh(context, intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled; the block below handles only this provider's button intents.
        super.onReceive(context, intent);
        if (intent != null && intent.getExtras() != null) {
            final Bundle extras = intent.getExtras();
            String cmd = "";
            // Stays -1 when the broadcast carries no widget id.
            int appWidgetId = -1;
            if (extras.containsKey("com.mitetor.weather.channel.accu.liveradarmapsWIDGET_ACTION")) cmd = extras.getString("com.mitetor.weather.channel.accu.liveradarmapsWIDGET_ACTION", "");
            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // Broadcasts without the command extra, such as plain updates, skip this block.
            if (!cmd.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + cmd);
                if (navigator == null) navigator = new WidgetNavigator();
                if (cmd.equals("WIDGET_NEXT")) {
                    navigator.moveToNextAddress(context, appWidgetId);
                }
                if (cmd.equals("WIDGET_PREVIOUS")) {
                    navigator.moveToPreviousAddress(context, appWidgetId);
                }
                if (cmd.equals("WIDGET_REFRESH")) {
                    String addressId = WidgetStateStore.getWidgetAddressId(context, appWidgetId);
                    // Removing the key from activeAddressIds lets bindWeatherViews start a fetch
                    // again for this address when no weather is stored.
                    if (WidgetStateStore.activeAddressIds.contains(addressId)) {
                        WidgetStateStore.activeAddressIds.remove(addressId);
                    }
                    // The flag is set before refreshWidgets so the redraw already shows the
                    // refresh animation instead of the button.
                    WidgetStateStore.markWidgetRefreshing(appWidgetId, addressId);
                    AppUtils.refreshWidgets(context);
                    // Passes the key with a null address; bindWeatherViews does the reverse,
                    // passing the address with a null key.
                    startRefreshService(context, null, addressId);
                }
            }
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Preferences are loaded once per batch, so every widget in appWidgetIds uses the same
        // time and unit format.
        loadFormatPreferences(context);
        for (int appWidgetId : appWidgetIds) {
            try {
                // An exception for one widget is dropped so the remaining ids still get drawn.
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {

            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        if (navigator == null) navigator = new WidgetNavigator();
        preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        // The stored position is clamped and saved back, so a widget with no saved entry reads -1
        // and gets index 0.
        Address address = navigator.loadAddressForWidget(context, WidgetStateStore.getWidgetAddressPosition(context, appWidgetId), appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_trans);
        // A null address means the address list is empty, so the empty layout with a link to
        // settings is drawn instead.
        if (address == null) {
            // no favorite address
            appWidgetManager.updateAppWidget(appWidgetId, buildEmptyViews(context, appWidgetId));
        } else {
            // has favorite address
            String addressId = AppUtils.buildLocationKey(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            loadTask = new WeatherLoadTask(context, appWidgetManager, appWidgetId, views, address, addressId);
            // The field keeps only the latest task; earlier tasks still finish and each one draws
            // its own widget id.
            loadTask.execute("");

        }
    }

    /**
     * Runs the weather lookup on a background thread and draws in onPostExecute, which AsyncTask
     * runs on the main thread. It carries the views and address chosen in updateWidget.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews views;
        private Address address;
        private String addressId;


        public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String addressId) {
            super();
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.address = address;
            this.addressId = addressId;

        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            return navigator.getWeatherData(context, addressId);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // A null entity is handled in bindWeatherViews as the no-data case.
            bindWeatherViews(context, appWidgetManager, appWidgetId, views, address, addressId, weatherEntity);
        }
    }

    private void bindWeatherViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String addressId,
                                  WeatherEntity weatherEntity) {

        // Set only when this call starts a fetch, so the spinner shows even without a refresh
        // flag.
        boolean isRefresh = false;
        String dayDate = DateFormatter.formatNowWithPattern(context, "EEE") + " " + DateFormatter.formatDefaultDate(context);
        // Example: a zone one hour ahead of UTC during daylight saving gives 3,600,000 + 3,600,000
        // = 7,200,000 ms.
        int deviceOffset = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            deviceOffset += TimeZone.getDefault().getDSTSavings();
        }
        String currentTimeOfDay = DateFormatter.formatNow(deviceOffset, "HH:mm");
        // The 24-hour string is built first and replaced when the 12-hour format is selected.
        if (timeFormat.equals("12h")) {
            currentTimeOfDay = DateFormatter.formatNow(deviceOffset, "hh:mm a");
        }
        views.setTextViewText(R.id.tv_date_time, currentTimeOfDay);
        views.setTextViewText(R.id.tv_day_widget, dayDate);
        views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
        if (weatherEntity != null) {
            int offsetInMillis = 0;
            try {
                // The entity's offset is a number of hours held as text; for example, "5.5" gives
                // 5.5 × 3,600,000 = 19,800,000 ms. A parse failure leaves 0.
                offsetInMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Any offset other than the device's is replaced, so all times below are formatted in
            // device time.
            if (offsetInMillis != deviceOffset) {
                offsetInMillis = deviceOffset;
            }
            String currentTimeOfDayByLocal = DateFormatter.formatNow(offsetInMillis, "HH:mm");
            if (timeFormat.equals("12h")) {
                currentTimeOfDayByLocal = DateFormatter.formatNow(offsetInMillis, "hh:mm a");
            }
            // Keys formatted down to the hour show whether two instants fall in the same hour.
            String nowHourKey = DateFormatter.formatNow(offsetInMillis, "yyMMddHH");
            // getTime() is in seconds, hence the multiplication by 1000.
            String currentlyHourKey = DateFormatter.formatMillis(weatherEntity.getCurrently().getTime() * 1000L, offsetInMillis, "yyMMddHH");
            // When the current-conditions record belongs to another hour, the hourly forecast
            // entry for the present hour is shown instead.
            if (currentlyHourKey == null || nowHourKey == null || !nowHourKey.equals(currentlyHourKey)) {
                ArrayList<DataHour> hourlyList = weatherEntity.getHourly().getData();
                boolean hasData = false;
                DataHour dataHour = null;
                // On a match, the break leaves dataHour pointing at the matching entry. Without a
                // match, hasData stays false and only the address and time set above are drawn.
                for (int i = 0; i < hourlyList.size(); i++) {
                    dataHour = hourlyList.get(i);
                    if (dataHour != null) {

                        String hourKey = DateFormatter.formatMillis(dataHour.getTime() * 1000L, offsetInMillis, "yyMMddHH");
                        if (nowHourKey.equals(hourKey)) {
                            // found it
                            hasData = true;
                            break;
                        }
                    }
                }
                if (hasData) {

                    views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    views.setTextViewText(R.id.tv_summary_widget, AppUtils.translateSummary(dataHour.getSummary(), context));
                    views.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIcon(dataHour.getIcon()));
                    if (temperatureUnit.equals("C")) {
                        // Celsius is shown by rounding the stored value, converting it and
                        // rounding again; the other branch shows the rounded stored value
                        // unchanged under the F label.
                        double temp = AppUtils.convertTemperature(Math.round(dataHour.getTemperature()));
                        long cTemp = Math.round(temp);
                        views.setTextViewText(R.id.tv_temperature_widget, cTemp + "");
                        views.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        long fTemp = Math.round(dataHour.getTemperature());
                        views.setTextViewText(R.id.tv_temperature_widget, fTemp + "");
                        views.setTextViewText(R.id.tv_temperature_type, "O F");
                    }
                    // Clears any bitmap on the background image view.
                    views.setImageViewBitmap(R.id.iv_background_widget, null);
                    long elapsedTime = System.currentTimeMillis() - weatherEntity.getUpdatedTime();
                    // 30 × 60 × 1000 = 1,800,000 ms: data older than half an hour triggers a
                    // background refresh, while the hourly values stay on screen.
                    if (elapsedTime >= 30 * 60 * 1000) {
                        startRefreshService(context, address, null);
                    }
                }

            } else {
                // The current-conditions record matches this hour, so it is drawn directly.
                views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                views.setTextViewText(R.id.tv_summary_widget, AppUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIcon(weatherEntity.getCurrently().getIcon()));
                if (temperatureUnit.equals("C")) {

                    double temp = AppUtils.convertTemperature(Math.round(weatherEntity.getCurrently().getTemperature()));
                    long cTemp = Math.round(temp);
                    views.setTextViewText(R.id.tv_temperature_widget, cTemp + "");
                    views.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    long fTemp = Math.round(weatherEntity.getCurrently().getTemperature());
                    views.setTextViewText(R.id.tv_temperature_widget, fTemp + "");
                    views.setTextViewText(R.id.tv_temperature_type, "O F");
                }
                views.setImageViewBitmap(R.id.iv_background_widget, null);

            }
        } else {
            // With no weather stored, a fetch starts only when the key is not already in
            // activeAddressIds; placeholder dashes are drawn meanwhile.
            if (!WidgetStateStore.activeAddressIds.contains(addressId)) {
                startRefreshService(context, address, null);
                isRefresh = true;
            }
            views.setTextViewText(R.id.tv_address_widget, "--");
            views.setTextViewText(R.id.tv_summary_widget, "--");
            views.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIcon(""));
            views.setImageViewResource(R.id.iv_default_background_widget, WeatherIconMapper.getWidgetBackground(""));
            views.setTextViewText(R.id.tv_temperature_widget, "");
            views.setTextViewText(R.id.tv_temperature_type, "");
        }
        // All three buttons broadcast back to this provider, where onReceive reads the command and
        // the widget id.
        PendingIntent nextAddressPendingIntent = this.buildActionIntent(context, appWidgetId, "WIDGET_NEXT");
        PendingIntent previousAddressPendingIntent = this.buildActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
        PendingIntent updateWeatherPendingIntent = this.buildActionIntent(context, appWidgetId, "WIDGET_REFRESH");
        views.setOnClickPendingIntent(R.id.iv_next_widget, nextAddressPendingIntent);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, previousAddressPendingIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, updateWeatherPendingIntent);
        DebugLog.loge("isWidgetRefreshing: " + WidgetStateStore.isWidgetRefreshing(appWidgetId));
        // The flag set by the WIDGET_REFRESH command swaps the button for the animation until
        // WidgetStateStore.clearRefreshingAddress blanks it.
        if (WidgetStateStore.isWidgetRefreshing(appWidgetId)) {// refreshing
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else { // not refresh
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);

        }
        // Applied after the flag check, so a fetch started in this call shows the animation even
        // when no flag is set.
        if (isRefresh) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }
        // create open activity content
        Intent settingIntent = new Intent(context, SettingActivity.class);
        // The action holds the widget id, so each widget's intent is distinct under Intent
        // equality. Otherwise, with request code 0 and FLAG_UPDATE_CURRENT, all widgets would
        // share one PendingIntent and its latest extras.
        settingIntent.setAction("" + appWidgetId);
        settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        // These flags start the settings screen in a fresh task, clearing any existing one.
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget, pendingIntent);

        // Replaces the widget's whole view with these RemoteViews.
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    public void loadFormatPreferences(Context context) {
        // Preferences hold booleans as strings. Anything other than "true" (case ignored),
        // including null, selects 24h and Celsius.
        String timeString = PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context);
        if (Boolean.parseBoolean(timeString)) {
            this.timeFormat = "12h";
        } else {
            this.timeFormat = "24h";
        }
        String temperatureString = PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context);
        if (Boolean.parseBoolean(temperatureString)) {
            this.temperatureUnit = "F";
        } else {
            this.temperatureUnit = "C";
        }
    }

    /**
     * Drawn when no saved address exists; tapping it opens settings with the widget id as an
     * extra.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        // create view for content have not set favorite location
        RemoteViews emptyViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        emptyViews.setTextViewText(R.id.tv_day_widget_empty, DateFormatter.formatNowWithPattern(context, "EEE") + " " + DateFormatter.formatDefaultDate(context));
        if (timeFormat.equals("12h")) {
            // Formats System.currentTimeMillis through UtilsLib rather than the device-offset path
            // used in bindWeatherViews.
            emptyViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            emptyViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        // create open activity content
        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction("" + appWidgetId);
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        emptyViews.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);
        return emptyViews;
    }

    private PendingIntent buildActionIntent(Context context, int appWidgetId, String action) {
        // The explicit intent targets this provider, so the broadcast arrives in onReceive.
        Intent intent = new Intent(context, WidgetProviderTrans.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.mitetor.weather.channel.accu.liveradarmapsWIDGET_ACTION", action);
        // The action combines command and widget id, so "WIDGET_NEXT" for widget 12 becomes
        // "WIDGET_NEXT12". This keeps PendingIntents distinct per widget and per button.
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void startRefreshService(Context context, Address address, String addressId) {
        Intent intent = new Intent(context, WidgetTransService.class); // Build the intent to call the service
        // Callers set either the address or the key and leave the other null.
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        intent.putExtra("ADDRESS_ENTITY_ID", addressId);
        WidgetTransService.startRefresh(context, intent);

    }
}
