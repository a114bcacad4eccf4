/*
 * Draws a weather home-screen widget for one saved address and handles its refresh, next and
 * previous buttons. onUpdate reads the time-format and unit preferences, then asks WidgetNavigator
 * for each widget's address. A missing address gets the empty layout. Otherwise a WeatherLoadTask
 * reads weather off the main thread and hands it to populateWidgetViews, which fills the layout
 * and pushes it to the AppWidgetManager. Button taps come back as broadcasts to this provider with
 * an action extra. A refresh tap updates WidgetStateStore's active-address set and refreshing
 * flag, then starts WidgetService through requestRefresh.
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

public class NewWidgetProviderTrans extends AppWidgetProvider {

    /**
     * Created lazily in both onReceive and updateWidget, so neither path depends on the other
     * having run first; the background task also reads it.
     */
    private WidgetNavigator navigator;
    /**
     * Overwritten by loadPreferences, but only onUpdate calls that, so a direct call to
     * updateWidget renders with whatever value the field already holds.
     */
    private String temperatureUnit = "C";
    private String timeFormat = "12h";
    /**
     * Keeps only the latest task; each updateWidget call replaces the reference while earlier
     * tasks keep running to completion.
     */
    private WeatherLoadTask weatherTask = null;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    /**
     * Runs when the last widget of this provider is removed: clears the stored widget state and
     * stops WidgetService if it is running. Any exception is swallowed so that super.onDisabled is
     * still reached.
     */
    @Override
    public void onDisabled(Context context) {
        try {
            WidgetStateStore.clearWidgetStore(context);

            if (AppUtils.isServiceRunning(context, WidgetService.class)) {
                context.stopService(new Intent(context, WidgetService.class));
            }

        } catch (Exception ex) {
            // do nothing
        }

        super.onDisabled(context);
    }

    /**
     * Runs when the first widget of this provider is placed and starts WidgetService refreshing; a
     * failure to start is ignored.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        try {
            WidgetService.startRefresh(context, new Intent(context, WidgetService.class));
        } catch (Exception exception) {
            // do nothing
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so the standard widget broadcasts still reach onUpdate, onEnabled and
        // onDisabled; the code below only adds handling for this provider's own button broadcasts.
        super.onReceive(context, intent);

        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();

            // Stays -1 when the broadcast carries no widget id; a broadcast without the action
            // extra leaves buttonId empty and is ignored.
            int widgetId = -1;
            String buttonId = "";

            if (bundle.containsKey("com.mitetor.weather.channel.accu.liveradarmapsWIDGET_ACTION")) {
                buttonId = bundle.getString("com.mitetor.weather.channel.accu.liveradarmapsWIDGET_ACTION", "");
            }

            if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }

            if (!buttonId.isEmpty()) {
                DebugLog.loge("[" + widgetId + "]: " + buttonId);
                if (navigator == null) {
                    navigator = new WidgetNavigator();
                }

                // The three checks are independent ifs, but a button id matches at most one of
                // them.
                if (buttonId.equals("WIDGET_NEXT")) {
                    navigator.moveToNextAddress(context, widgetId);
                }

                if (buttonId.equals("WIDGET_PREVIOUS")) {
                    navigator.moveToPreviousAddress(context, widgetId);
                }

                if (buttonId.equals("WIDGET_REFRESH")) {
                    String addressKey = WidgetStateStore.getWidgetAddressId(context, widgetId);
                    // Removing the key from the active set and then marking the widget refreshing
                    // makes the next render show the spinner; refreshWidgets runs before
                    // requestRefresh so the spinner is drawn before the load starts.
                    if (WidgetStateStore.activeAddressIds.contains(addressKey)) {
                        WidgetStateStore.activeAddressIds.remove(addressKey);
                    }
                    WidgetStateStore.markWidgetRefreshing(widgetId, addressKey);

                    AppUtils.refreshWidgets(context);
                    requestRefresh(context, null, addressKey);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Preferences are read once for the whole batch, so every widget in appWidgetIds renders
        // with the same unit and time format.
        loadPreferences(context);

        for (int appWidgetId : appWidgetIds) {
            // Each widget is updated inside its own try, so a failure on one widget does not stop
            // the rest.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception ex) {
                // do nothing
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int widgetId) {
        if (navigator == null) {
            navigator = new WidgetNavigator();
        }

        //--Load Setting
        preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);

        // The saved position for this widget picks the address; a null result means there is
        // nothing to show yet.
        Address address = navigator.loadAddressForWidget(context, WidgetStateStore.getWidgetAddressPosition(context, widgetId), widgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_new_trans);

        //--Check Empty View
        if (address == null) {
            // The empty layout replaces the weather layout, and its tap opens settings carrying
            // the widget id.
            appWidgetManager.updateAppWidget(widgetId, buildEmptyViews(context, widgetId));
        } else {
            // The key built from latitude and longitude both looks up the weather and is matched
            // against WidgetStateStore.activeAddressIds later in populateWidgetViews.
            String addressKey = AppUtils.buildLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            // The RemoteViews built above are passed into the task and filled only in
            // onPostExecute.
            weatherTask = new WeatherLoadTask(context, appWidgetManager, widgetId, remoteViews, address, addressKey);
            weatherTask.execute("");
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the weather
     * lookup stays off the main thread while the views are only touched afterwards.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int widgetId;
        private RemoteViews views;
        private Address address;
        private String addressKey;

        public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews views, Address address, String addressKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.widgetId = widgetId;
            this.views = views;
            this.address = address;
            this.addressKey = addressKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            // A null result means no weather is available for the key; populateWidgetViews then
            // shows placeholders and may request a refresh.
            return navigator.getWeatherData(context, addressKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            populateWidgetViews(context, appWidgetManager, widgetId, views, address, addressKey, weatherEntity);
        }
    }

    /**
     * Fills the header first, then weather from one of three sources: the currently block when its
     * hour matches now, the hourly entry for the current hour otherwise, or dashes when there is
     * no entity. It then wires the buttons, picks refresh-icon or spinner, and pushes the views.
     */
    private void populateWidgetViews(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews views, Address address, String addressKey, WeatherEntity weatherEntity) {
        //Set Day Time
        String day = DateFormatter.formatNowWithPattern(context, "EEE");
        String date = DateFormatter.formatDefaultDate(context);
        String dayDate = day + " " + date;

        //Set Times
        int timeOffset = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            timeOffset += TimeZone.getDefault().getDSTSavings();
        }

        String time24h = DateFormatter.formatNow(timeOffset, "HH:mm");
        String time;
        if (timeFormat.equals("12h")) {
            time = DateFormatter.formatNow(timeOffset, "hh:mm a");
        } else {
            time = time24h;
        }

        views.setTextViewText(R.id.tv_date_time, time);
        views.setTextViewText(R.id.tv_day_widget, dayDate);
        views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

        boolean isRequestLoadData = false;

        if (weatherEntity != null) {
            int offset = 0;
            try {
                // An offset string of "5.5" gives 5.5 * 3600000 = 19800000 ms; a parse failure
                // leaves 0.
                offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Whatever was parsed, the device offset always wins, so every hour key below is
            // formatted in device-local time.
            if (offset != timeOffset) {
                offset = timeOffset;
            }
            DateFormatter.formatNow(offset, "HH:mm");
            if (timeFormat.equals("12h")) {
                DateFormatter.formatNow(offset, "hh:mm a");
            }
            // The keys hold year, month, day and hour only, so two times in the same clock hour
            // compare equal, while 10:59 and 11:00 do not.
            String nowHourKey = DateFormatter.formatNow(offset, "yyMMddHH");
            String currentlyHourKey = DateFormatter.formatMillis(weatherEntity.getCurrently().getTime() * 1000L, offset, "yyMMddHH");
            if (currentlyHourKey == null
                    || !nowHourKey.equals(currentlyHourKey)) {
                ArrayList<DataHour> dataHourList = weatherEntity.getHourly().getData();
                boolean isFoundData = false;
                DataHour mainData = null;

                // On a match the loop breaks with mainData holding that entry. With no match, only
                // the header text and buttons are updated, and the summary, icon and temperature
                // keep what the layout already had.
                for (int i = 0; i < dataHourList.size(); i++) {
                    mainData = dataHourList.get(i);
                    if (mainData != null) {
                        String hourKey = DateFormatter.formatMillis(mainData.getTime() * 1000L, offset, "yyMMddHH");
                        if (nowHourKey.equals(hourKey)) {
                            isFoundData = true;
                            break;
                        }
                    }
                }

                if (isFoundData) {
                    views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    views.setTextViewText(R.id.tv_summary_widget, AppUtils.translateSummary(mainData.getSummary(), context));
                    views.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIcon(mainData.getIcon()));
                    if (temperatureUnit.equals("C")) {
                        // For Celsius the stored temperature is rounded, passed through
                        // AppUtils.convertTemperature and rounded again; Fahrenheit shows the
                        // stored value rounded once.
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(AppUtils.convertTemperature(Math.round(mainData.getTemperature()))));
                        views.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(mainData.getTemperature()));
                        views.setTextViewText(R.id.tv_temperature_type, "O F");
                    }

                    //Check Time
                    boolean isTimeExpired = System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L;
                    if (isTimeExpired) {
                        //Get Data task
                        requestRefresh(context, address, null);
                    }
                }
            } else {
                views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                views.setTextViewText(R.id.tv_summary_widget, AppUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIcon(weatherEntity.getCurrently().getIcon()));
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(AppUtils.convertTemperature(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                    views.setTextViewText(R.id.tv_temperature_type, "O F");
                }
            }
        } else {
            //Check Refreshing
            isRequestLoadData = false;
            // A refresh is requested only when the key is not already in the active set, which
            // keeps repeated renders from queuing duplicate loads; the flag then forces the
            // spinner below.
            if (!WidgetStateStore.activeAddressIds.contains(addressKey)) {
                isRequestLoadData = true;
                requestRefresh(context, address, null);
            }

            views.setTextViewText(R.id.tv_address_widget, "--");
            views.setTextViewText(R.id.tv_summary_widget, "--");
            views.setImageViewResource(R.id.iv_weather_status_widget, AppUtils.getWeatherIcon(""));
            views.setTextViewText(R.id.tv_temperature_widget, "");
            views.setTextViewText(R.id.tv_temperature_type, "");
        }

        //Check Previous/Next
        PendingIntent pendingIntentNext = buildNavigationIntent(context, widgetId, "WIDGET_NEXT");
        PendingIntent pendingIntentPrevious = buildNavigationIntent(context, widgetId, "WIDGET_PREVIOUS");
        PendingIntent pendingIntentRefresh = buildNavigationIntent(context, widgetId, "WIDGET_REFRESH");

        views.setOnClickPendingIntent(R.id.iv_next_widget, pendingIntentNext);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, pendingIntentPrevious);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntentRefresh);

        // Next and previous are hidden on every render, whatever the number of saved addresses.
        views.setViewVisibility(R.id.iv_next_widget, View.GONE);
        views.setViewVisibility(R.id.iv_previous_widget, View.GONE);

        //Check View Refresh
        DebugLog.loge("isWidgetRefreshing: " + WidgetStateStore.isWidgetRefreshing(widgetId));
        // The refreshing flag set by the refresh button in onReceive decides between the spinner
        // and the plain refresh icon.
        if (WidgetStateStore.isWidgetRefreshing(widgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        // A load started in this same render shows the spinner even when the widget is not marked
        // refreshing.
        if (isRequestLoadData) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        //Config Event Click
        Intent intent = new Intent(context, SettingActivity.class);
        // Request code 0 is shared by every widget, so the widget-id action keeps each widget's
        // PendingIntent distinct; otherwise FLAG_UPDATE_CURRENT would overwrite one shared
        // intent's extras.
        intent.setAction(String.valueOf(widgetId));
        // address is never null here because the null address case is handled by the empty
        // layout.
        intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        // The flags start settings in a new task and clear any existing task, unlike the empty
        // layout, which does not clear the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.ll_widget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        //Update Widget
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Both values are stored as strings. Boolean.parseBoolean gives true only for "true" in any
     * letter case, so a missing or null value selects 24h and Celsius, which differs from the
     * field defaults of 12h and C.
     */
    public void loadPreferences(Context context) {
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context))) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    /**
     * Builds the layout shown when no address is available. Its time comes from UtilsLib with the
     * current clock rather than from the computed offset, and its tap opens settings with the
     * widget id as an extra.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        String day = DateFormatter.formatNowWithPattern(context, "EEE");
        String date = DateFormatter.formatDefaultDate(context);
        day += " " + date;
        remoteViews.setTextViewText(R.id.tv_day_widget_empty, day);

        String time;
        if (timeFormat.equals("12h")) {
            time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
        } else {
            time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
        }
        remoteViews.setTextViewText(R.id.tv_time_widget_empty, time);

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        return remoteViews;
    }

    /**
     * Builds the broadcast for one button of one widget. The extras carry the widget id and the
     * button action.
     */
    private PendingIntent buildNavigationIntent(Context context, int widgetId, String actionWidget) {
        Intent intent = new Intent(context, NewWidgetProviderTrans.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("com.mitetor.weather.channel.accu.liveradarmapsWIDGET_ACTION", actionWidget);

        // For example "WIDGET_REFRESH" with widget 5 gives "WIDGET_REFRESH5". This makes each
        // button and widget pair a separate PendingIntent even though the request code is always
        // 0, so one button's extras never replace another's.
        intent.setAction(actionWidget + String.valueOf(widgetId));

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Callers pass either an Address (from populateWidgetViews) or an address key (from the
     * refresh button), leaving the other null; both go to WidgetService as extras under fixed
     * names.
     */
    public void requestRefresh(Context context, Address address, String addressId) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        intent.putExtra("ADDRESS_ENTITY_ID", addressId);
        WidgetService.startRefresh(context, intent);
    }
}
