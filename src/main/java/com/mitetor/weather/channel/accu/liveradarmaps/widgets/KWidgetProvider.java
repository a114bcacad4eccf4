/*
 * Renders a weather card for each home-screen widget instance of this provider. onUpdate reads the
 * time and unit preferences, then asks WidgetNavigator for each widget's address. With no address
 * it shows an empty layout that opens settings; otherwise a WeatherLoadTask loads the
 * WeatherEntity off the main thread and populateViews fills the RemoteViews. Taps on next,
 * previous and refresh return here as broadcasts that onReceive decodes. WidgetStateStore is the
 * shared state: its per-widget refreshing flag picks the spinner, and its activeAddressIds set
 * keeps populateViews from asking WidgetService again for an address already being loaded.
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
import com.mitetor.weather.channel.accu.liveradarmaps.util.DateFormatter;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.DataDay;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.DataHour;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.service.WidgetService;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fields belong to one provider instance, so navigator is created lazily wherever it is first
 * needed.
 */
public class KWidgetProvider extends AppWidgetProvider {
    /**
     * Overwritten by loadPreferences and compared with equals against "C"; any other value is
     * treated as Fahrenheit.
     */
    private String temperatureUnit = "C";
    /**
     * Compared with equals against "12h"; any other value selects the 24-hour "HH:mm" pattern.
     */
    private String timeFormat = "12h";
    private PreferenceHelper preferences = new PreferenceHelper();
    /**
     * Holds only the most recently started task; each updateWidget call replaces it.
     */
    private WeatherLoadTask loadTask = null;
    private WidgetNavigator navigator;

    /**
     * Runs when the last widget instance is removed: it clears stored widget state and stops
     * WidgetService if it is running. Any exception is swallowed so that super.onDisabled still
     * runs.
     */
    @Override
    public void onDisabled(Context context) {
        try {
            WidgetStateStore.clearWidgetStore(context);
            if (AppUtils.isServiceRunning(context, WidgetService.class)){
                context.stopService(new Intent(context, WidgetService.class));
            }
        } catch (Exception e) {
        }
        super.onDisabled(context);
    }

    /**
     * Runs when the first instance is added and starts a WidgetService refresh; a failure to start
     * is ignored.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            WidgetService.startRefresh(context, new Intent(context, WidgetService.class));
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets the standard widget broadcasts reach onUpdate and the other
        // callbacks before the custom actions are checked.
        super.onReceive(context, intent);

        if (intent != null && intent.getExtras() != null){
            Bundle extras = intent.getExtras();
            String action = "";
            // Stays -1 when the widget id extra is absent. getInt returns 0 only if the key exists
            // but does not hold an int.
            int widgetId = -1;

            if (extras.containsKey("com.mitetor.weather.channel.accu.liveradarmapsWIDGET_ACTION")) {
                action = extras.getString("com.mitetor.weather.channel.accu.liveradarmapsWIDGET_ACTION", "");
            }

            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }

            // Ordinary widget broadcasts carry no action extra, so the empty default skips all
            // custom handling.
            if (!action.isEmpty()){
                DebugLog.loge("[" + widgetId  + "]: " + action);

                if (navigator == null){
                    navigator = new WidgetNavigator();
                }

                // The action values are distinct, so at most one of these three branches runs.
                if (action.equals("WIDGET_NEXT")){
                    navigator.moveToNextAddress(context, widgetId);
                }

                if (action.equals("WIDGET_PREVIOUS")){
                    navigator.moveToPreviousAddress(context, widgetId);
                }

                if (action.equals("WIDGET_REFRESH")){
                    // The address id is read from stored widget state, not from the intent.
                    String addressId = WidgetStateStore.getWidgetAddressId(context, widgetId);

                    // Removing the id from activeAddressIds first lets a later populateViews pass
                    // with no data request this address again.
                    if(WidgetStateStore.activeAddressIds.contains(addressId)){
                        WidgetStateStore.activeAddressIds.remove(addressId);
                    }

                    // The widget is marked refreshing before the redraw, so the refreshWidgets
                    // pass shows the spinner; the service is asked to reload only after that.
                    WidgetStateStore.markWidgetRefreshing(widgetId, addressId);
                    AppUtils.refreshWidgets(context);
                    // Passing a null address with the id tells WidgetService to refresh by key.
                    requestServiceRefresh(context, null, addressId);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetIds[]) {
        // Preferences are loaded once before the loop, so every widget in this batch uses the same
        // units and time format.
        loadPreferences(context);

        for (int widgetId : appWidgetIds) {
            // Each widget has its own try block, so one failing widget does not stop the rest from
            // updating.
            try{
                updateWidget(context, appWidgetManager, widgetId);
            }catch (Exception e){
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId){
        if (navigator == null) {
            navigator = new WidgetNavigator();
        }

        preferences.getBooleanSPR("KEY_CURRENT_LOCATION", context);

        // The address comes from the widget's stored position in the address list; null means
        // nothing is configured for this widget.
        Address address = navigator.loadAddressForWidget(context, WidgetStateStore.getWidgetAddressPosition(context, widgetId), widgetId);
        // These views are created empty here and filled later by populateViews, which runs from
        // the task's onPostExecute.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_kwidget);

        if (address == null){
            appWidgetManager.updateAppWidget(widgetId, createEmptyViews(context, widgetId));
        }else {
            // The key is built from latitude and longitude. It is used both to look up cached
            // weather and as the id tracked in activeAddressIds.
            String addressId = AppUtils.buildLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            loadTask = new WeatherLoadTask(context, appWidgetManager, widgetId, remoteViews, address, addressId);
            loadTask.execute("");
        }
    }

    /**
     * Builds the full card on the main thread. The header comes from the current conditions when
     * they fall in the current hour, otherwise from the hourly entry for that hour. When entity is
     * null it shows placeholders and may start a load. It finishes by wiring click intents and
     * pushing the views.
     */
    private void populateViews(Context context, AppWidgetManager appWidgetManager,
                               int widgetId, RemoteViews remoteViews, Address address,
                               String addressId, WeatherEntity entity){

        String day = DateFormatter.formatNowWithPattern(context, "EEE") + " " + DateFormatter.formatDefaultDate(context);
        // The device offset in milliseconds is the raw offset plus DST savings while daylight time
        // applies. Example: a UTC+1 zone with one hour of DST in summer gives 3,600,000 +
        // 3,600,000 = 7,200,000.
        int timeZoneOffset = TimeZone.getDefault().getRawOffset();

        boolean isInDaylightTime = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());

        if (isInDaylightTime) {
            timeZoneOffset += TimeZone.getDefault().getDSTSavings();
        }

        DateFormatter.formatNow(timeZoneOffset, "HH:mm");
        remoteViews.setTextViewText(R.id.tv_day_widget, day);

        // Show address of location search

        remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
        boolean shouldStartToRefresh = false;

        if (entity != null) {
            // Humidity is a fraction, so it is scaled and rounded: 0.63 becomes "63%".
            remoteViews.setTextViewText(R.id.hudimity, Math.round(entity.getCurrently().getHumidity() * 100) + "%");
            // The unit defaults to 0, which means millimetres. Any other value prints the raw
            // intensity followed by the inch string.
            int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0);

            if(precipitationUnit == 0) {
                double precipitationMm = AppUtils.precipitationToMm(entity.getCurrently().getPrecipIntensity());
                // With the pattern "#.######", trailing zeros are dropped and at most six decimals
                // are kept: 1.5 shows as "1.5" and 2.0 as "2".
                remoteViews.setTextViewText(R.id.precipitation, new DecimalFormat("#.######").format(precipitationMm) + " " + context.getString(R.string.mm_str));
            } else {
                remoteViews.setTextViewText(R.id.precipitation, entity.getCurrently().getPrecipIntensity() + context.getString(R.string.inch_str));
            }

            int offset = 0;
            try {
                // The entity's offset is a string of hours converted to milliseconds: "-5.5" gives
                // -19,800,000. A parse failure is logged and leaves 0.
                offset = (int) (Float.parseFloat(entity.getOffset()) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            if (offset == timeZoneOffset) {
                timeZoneOffset = offset;
            }

            // The result is upper-cased so the am/pm marker reads as AM/PM.
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.updated_time, UtilsLib.getDateTime(entity.getUpdatedTime(),
                        "hh:mm a").toUpperCase());
            } else {
                remoteViews.setTextViewText(R.id.updated_time, UtilsLib.getDateTime(entity.getUpdatedTime(),
                        "HH:mm").toUpperCase());
            }

            fillHourlyViews(remoteViews, entity, timeZoneOffset);

            // Both keys are hour buckets in the form "yyMMddHH", and entity times are in seconds,
            // hence ×1000. Example: conditions stamped 14:20 match a current time of 14:55 on the
            // same day, but not one of 15:05, which falls through to the hourly search.
            String nowHourKey = DateFormatter.formatNow(timeZoneOffset, "yyMMddHH");
            String hourKey = DateFormatter.formatMillis(entity.getCurrently().getTime() * 1000L, timeZoneOffset, "yyMMddHH");

            if (hourKey != null && nowHourKey.equals(hourKey)){
                remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_summary_widget, AppUtils.translateSummary(entity.getCurrently().getSummary(),
                        context));
                remoteViews.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIcon(entity.getCurrently().getIcon()));

                // In Celsius the stored temperature is rounded, converted by
                // AppUtils.convertTemperature, then rounded again. Daily min and max come from the
                // first daily entry, so the daily list must not be empty.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(AppUtils.convertTemperature(Math.round(entity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temperature_type, "° C");
                    DataDay dataDay = entity.getDaily().getData().get(0);
                    remoteViews.setTextViewText(R.id.min_temp, Math.round(AppUtils.convertTemperature(Math.round(dataDay.getTemperatureMin()))) + "°C");
                    remoteViews.setTextViewText(R.id.max_temp, Math.round(AppUtils.convertTemperature(Math.round(dataDay.getTemperatureMax()))) + "°C");
                } else {
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(entity.getCurrently().getTemperature()));
                    remoteViews.setTextViewText(R.id.tv_temperature_type, "° F");
                    DataDay dataDay = entity.getDaily().getData().get(0);
                    remoteViews.setTextViewText(R.id.min_temp, Math.round(dataDay.getTemperatureMin()) + "°F");
                    remoteViews.setTextViewText(R.id.max_temp, Math.round(dataDay.getTemperatureMax()) + "°F");
                }
            }else {
                // When the current conditions belong to another hour, this searches the hourly
                // list for the entry in the current hour, skipping null entries. dataHour is used
                // only if a match sets isHourFound.
                ArrayList<DataHour> dataHours = entity.getHourly().getData();
                DataHour dataHour = null;
                boolean isHourFound = false;

                for (int index = 0; index < dataHours.size(); index++) {
                    dataHour = dataHours.get(index);
                    if (dataHour == null) {
                        continue;
                    }
                    hourKey = DateFormatter.formatMillis(dataHour.getTime() * 1000L, timeZoneOffset, "yyMMddHH");

                    if (hourKey != null && nowHourKey.equals(hourKey)) {
                        isHourFound = true;
                        break;
                    }
                }

                if (isHourFound) {
                    remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    remoteViews.setTextViewText(R.id.tv_summary_widget, AppUtils.translateSummary(dataHour.getSummary(),
                            context));
                    remoteViews.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIcon(dataHour.getIcon()));

                    if (temperatureUnit.equals("C")) {
                        remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(AppUtils.convertTemperature(Math.round(dataHour.getTemperature()))));
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "° C");
                    } else {
                        remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(dataHour.getTemperature()));
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "° F");
                    }

                    // Data updated 30 minutes (1,800,000 ms) or more ago triggers a reload for
                    // this address. The check is made only in this hourly path.
                    long diff = System.currentTimeMillis() - entity.getUpdatedTime();
                    if (diff >= 30 * 60 * 1000) {
                        requestServiceRefresh(context, address, null);
                    }
                }
            }

            // The UV index is set whenever an entity exists, whichever branch filled the header.
            remoteViews.setTextViewText(R.id.uv_index, entity.getCurrently().getUvIndex());
        }else {
            // With no cached weather, a load is requested only if this address id is not already
            // active. shouldStartToRefresh then forces the spinner for this pass.
            if (!WidgetStateStore.activeAddressIds.contains(addressId)) {
                requestServiceRefresh(context, address, null);
                shouldStartToRefresh = true;
            }

            remoteViews.setTextViewText(R.id.tv_address_widget, "--");
            remoteViews.setTextViewText(R.id.tv_summary_widget, "--");
            remoteViews.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIcon(""));
            remoteViews.setTextViewText(R.id.tv_temperature_widget, "");
            remoteViews.setTextViewText(R.id.tv_temperature_type, "");
        }

        // Each intent gets the action text plus the widget id as its Intent action. With request
        // code 0 shared by all of them, that action is what keeps the PendingIntents for different
        // buttons and widgets from matching one another.
        PendingIntent nextPendingIntent = createActionIntent(context, widgetId, "WIDGET_NEXT");
        PendingIntent previousPendingIntent = createActionIntent(context, widgetId, "WIDGET_PREVIOUS");
        PendingIntent refreshPendingIntent = createActionIntent(context, widgetId, "WIDGET_REFRESH");

        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);

        // The next and previous buttons are hidden, so their intents are attached but cannot be
        // tapped from this layout.
        remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
        remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);

        DebugLog.loge("isWidgetRefreshing: " + WidgetStateStore.isWidgetRefreshing(widgetId));

        if (WidgetStateStore.isWidgetRefreshing(widgetId)){
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // This override comes after the state check, so a load started in this pass shows the
        // spinner even if the widget is not marked refreshing.
        if (shouldStartToRefresh){
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        // Show activity_setting view when user click on main view
        Intent settingIntent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action gives each widget its own settings PendingIntent.
        // FLAG_UPDATE_CURRENT then replaces the extras of an existing matching one.
        settingIntent.setAction(String.valueOf(widgetId));
        settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        settingIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 0, settingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.main_view, settingPendingIntent);

        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    /**
     * Both settings are stored as strings. parseBoolean is true only for "true" in any case, so a
     * missing value gives 24h and Celsius.
     */
    public void loadPreferences(Context context) {
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)) ? "12h" : "24h";
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";
    }

    /**
     * Layout for a widget with no address: it shows the current day and time. Tapping it opens
     * SettingActivity with the widget id so a location can be chosen. Unlike the populated card,
     * it omits FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews createEmptyViews(Context context, int widgetId){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        remoteViews.setTextViewText(R.id.tv_day_widget_empty, DateFormatter.formatNowWithPattern(context, "EEE") + " " + DateFormatter.formatDefaultDate(context));

        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(),
                    "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(),
                    "HH:mm"));
        }

        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(widgetId));
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        settingIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 0, settingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, settingPendingIntent);

        return remoteViews;
    }

    /**
     * Builds a broadcast back to this provider. onReceive reads the action from the extra, not
     * from the Intent action set here.
     */
    private PendingIntent createActionIntent(Context context, int widgetId, String action){
        Intent configIntent = new Intent(context, KWidgetProvider.class);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        configIntent.putExtra("com.mitetor.weather.channel.accu.liveradarmapsWIDGET_ACTION", action);
        configIntent.setAction(action + String.valueOf(widgetId));
        return PendingIntent.getBroadcast(context, 0,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Callers pass either an address to load, from populateViews, or an address id to refresh,
     * from the tap handler; the other argument is null.
     */
    public void requestServiceRefresh(Context context, Address address, String addressId){
        Intent serviceIntent = new Intent(context, WidgetService.class);
        serviceIntent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        serviceIntent.putExtra("ADDRESS_ENTITY", address);
        serviceIntent.putExtra("ADDRESS_ENTITY_ID", addressId);
        WidgetService.startRefresh(context, serviceIntent);
    }

    /**
     * Fills the six forecast slots from the first six hourly entries in order, so the hourly list
     * needs at least six entries. Celsius converts the unrounded hourly temperature, unlike the
     * header, which rounds before converting.
     */
    private void fillHourlyViews(RemoteViews remoteViews, WeatherEntity entity, int timeZoneOffset){
        int[] image = new int[]{R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5, R.id.img_6};
        int[] time = new int[]{R.id.time_1, R.id.time_2, R.id.time_3, R.id.time_4, R.id.time_5, R.id.time_6};
        int[] temp = new int[]{R.id.temp_1, R.id.temp_2, R.id.temp_3, R.id.temp_4, R.id.temp_5, R.id.temp_6};
        ArrayList<DataHour> dataHours = entity.getHourly().getData();

        for (int index = 0; index < image.length; index++) {
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(time[index], DateFormatter.formatMillis(dataHours.get(index).getTime() * 1000L, timeZoneOffset, "hh:mm a").toUpperCase());
            } else {
                // Dots are stripped from the 24-hour text before it is upper-cased.
                remoteViews.setTextViewText(time[index], DateFormatter.formatMillis(dataHours.get(index).getTime() * 1000L, timeZoneOffset, "HH:mm").replaceAll("\\.", "").toUpperCase());
            }

            if (temperatureUnit.equals("C")) {
                remoteViews.setTextViewText(temp[index], String.valueOf(Math.round(AppUtils.convertTemperature(dataHours.get(index).getTemperature()))) + "°C");
            } else {
                remoteViews.setTextViewText(temp[index], String.valueOf(Math.round(dataHours.get(index).getTemperature())) + "°F");
            }

            remoteViews.setImageViewResource(image[index], AppUtils.getWeatherIcon(dataHours.get(index).getIcon()));
        }
    }

    /**
     * Carries everything populateViews needs across the thread switch. The weather read runs in
     * doInBackground, and rendering runs in onPostExecute on the main thread.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int widgetId;
        private RemoteViews views;
        private Address address;
        private String locationKey;

        public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews views,
                               Address address, String locationKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.widgetId = widgetId;
            this.views = views;
            this.address = address;
            this.locationKey = locationKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            // Looks up weather by the lat/lng key; a null result makes populateViews show
            // placeholders and request a load.
            return navigator.getWeatherData(context, locationKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity entity) {
            populateViews(context, appWidgetManager, widgetId, views, address, locationKey, entity);
        }
    }
}
