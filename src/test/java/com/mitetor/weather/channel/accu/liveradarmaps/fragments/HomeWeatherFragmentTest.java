/*
 * Runs MainActivity against the stub weather server of StubServerRule, with New York saved as the
 * only place, and checks the weather pages as a user reaches them. The app loads asynchronously,
 * so tests wait by alternating main-looper idling with real sleeps, then read texts from the
 * fragment on the pager's current page. Expected values come from the forecast the app cached
 * under New York's key, or straight from the stub. They are converted as the app should show them:
 * server temperatures are Fahrenheit, and celsius turns them into the default Celsius display.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.StubServerRule;
import com.mitetor.weather.channel.accu.liveradarmaps.adapter.LocationPagerAdapter;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.Preference;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Geometry;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Location;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.network.WeatherApiUrls;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.WeatherIconMapper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The weather pages (J3-J6, J21-J23), from the app's start against the stub weather server. */
@RunWith(RobolectricTestRunner.class)
public class HomeWeatherFragmentTest {
    /**
     * The cache key of the saved place, its latitude and longitude joined by a comma; cached reads
     * the app's stored forecast under it.
     */
    private static final String NEW_YORK = "40.7128,-74.006";
    @Rule
    public final StubServerRule server = new StubServerRule();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Sets the flag SettingActivity writes on Done; the address below is the only saved place.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", ctx);
        Address address = new Address();
        address.setFormatted_address("New York");
        address.setGeometry(new Geometry(new Location(40.7128, -74.006)));
        Preference.addAddress(ctx, address);
    }

    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of idling the main looper and sleeping 20 ms, about five seconds. It
        // returns quietly on timeout, so the caller's assertions report any failure; waitUntil(()
        // -> false) simply lets the whole time pass.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private View page() {
        ViewPager pager = activity.getPager();
        // The page view comes from the fragment at the pager's current position, taken from the
        // adapter.
        return ((LocationPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean loaded() {
        // The temperature shows "--" until data arrives, as the timeout test confirms.
        return activity.getPager().getAdapter() != null && !text(page(), R.id.tvTemperature).equals("--");
    }

    private void start() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(this::loaded);
    }

    private View pushed() throws InterruptedException {
        // A tap pushes its fragment into fragment_container asynchronously, hence the wait.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        layout(view);
        return view;
    }

    private static void layout(View view) {
        // Exact sizes of 1080 by 5000 give lists room to create their rows, so getChildAt and
        // findViewHolderForAdapterPosition can find them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    private WeatherEntity cached() {
        return ApplicationModules.getInstants().getWeatherData(ctx, NEW_YORK);
    }

    private JsonObject fetch(String path) throws Exception {
        try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
            // The \A delimiter makes next return the whole body as one token.
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    private static long celsius(double fahrenheit) {
        // Rounds to the nearest degree; for example 212°F gives 180 × 5 / 9 = 100.
        return Math.round((fahrenheit - 32) * 5 / 9);
    }

    @Test
    public void homePageShowsForecastInChosenUnits() throws Exception {
        // Pressure unit 0 shows mmHg and wind unit 2 shows m/s, as the assertions below require.
        PreferenceHelper.saveIntSPR("key_pressure_unit", 0, ctx);
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", 2, ctx);
        start();
        WeatherEntity weather = cached();
        View page = page();
        assertEquals(String.valueOf(celsius(weather.getCurrently().getTemperature())), text(page, R.id.tvTemperature));
        assertEquals("°C", text(page, R.id.current_temp_unit_symbol));
        // Pressure comes from the first daily entry and is converted from hPa at 0.750062: 1013
        // hPa shows as 760 mmHg.
        assertEquals(Math.round(weather.getDaily().getData().get(0).getPressure() * 0.750062) + " mmHg",
                text(page, R.id.tvPressure));
        // Wind is converted from mph at 0.44704: 10 mph gives 4.47 and shows as 4 m/s.
        assertEquals(Math.round(weather.getCurrently().getWindSpeed() * 0.44704) + " m/s", text(page, R.id.wind_speed));
        // The hourly strip holds 25 items, while the daily list and the chart hold one item per
        // daily entry.
        assertEquals(25, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(weather.getDaily().getData().size(),
                ((RecyclerView) page.findViewById(R.id.rvDay)).getAdapter().getItemCount());
        assertEquals(weather.getDaily().getData().size(),
                ((RecyclerView) page.findViewById(R.id.rvChartDaily)).getAdapter().getItemCount());
        // The first load already puts the live radar of the place on the card.
        WebView radar = (WebView) ((ViewGroup) page.findViewById(R.id.web_radar_address)).getChildAt(0);
        // The radar query carries the place's coordinates exactly as saved.
        assertTrue(shadowOf(radar).getLastLoadedUrl().contains("lat=40.7128&lng=-74.006&"));

        // The drawer's Fahrenheit toggle redraws the texts the page filled.
        activity.findViewById(R.id.tgTemperature).performClick();
        // Idles so the redraw triggered by the toggle has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("°F", text(page, R.id.current_temp_unit_symbol));
        // In Fahrenheit the minimum is the rounded raw value, which shows the server's figures are
        // Fahrenheit.
        assertEquals(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()) + "°",
                text(page, R.id.min_temp_top));
    }

    /** With current location off a saved place stands first, and its times keep its own zone. */
    @Test
    public void firstSavedPlaceShowsItsOwnTimeZone() throws Exception {
        TimeZone device = TimeZone.getDefault();
        // Kolkata's offset differs from New York's, so a time formatted in the device zone would
        // not match.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            start();
        } finally {
            // Restored as soon as loading ends, since the default zone is shared by every test in
            // the JVM.
            TimeZone.setDefault(device);
        }
        WeatherEntity weather = cached();
        // The offset is in hours and may be fractional: -5 becomes -18000 seconds, and 5.5 would
        // become 19800.
        ZoneOffset zone = ZoneOffset.ofTotalSeconds(Math.round(Float.parseFloat(weather.getOffset()) * 3600));
        assertEquals(DateTimeFormatter.ofPattern("HH:mm").withZone(zone)
                        .format(Instant.ofEpochSecond(weather.getDaily().getData().get(0).getSunriseTime())),
                text(page(), R.id.tvSunrise));
    }

    @Test
    public void cacheIsShownFor30MinutesAndRefreshedAfter15() throws Exception {
        // The stub's real forecast with the current temperature set to 212°F, so the cached copy
        // shows as 100 and is easy to tell from fresh data.
        JsonObject json = fetch("/forecast/" + NEW_YORK);
        json.getAsJsonObject("currently").addProperty("temperature", 212);
        WeatherEntity old = AppUtils.parseWeatherEntity(json.toString());
        // Twenty minutes old: past the 15 minutes after which a refresh fetches again, but within
        // the 30 minutes during which the cache is still shown.
        old.setUpdatedTime(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(20));
        ApplicationModules.getInstants().saveWeatherData(ctx, NEW_YORK, old);
        start();
        // Lets about five seconds pass to show the cache is not replaced on its own.
        waitUntil(() -> false);
        assertEquals("100", text(page(), R.id.tvTemperature));

        HomeWeatherFragment fragment = (HomeWeatherFragment) ((LocationPagerAdapter) activity.getPager().getAdapter())
                .getItem(activity.getPager().getCurrentItem());
        // A manual refresh, as from a pull on the page; the 20-minute-old cache must now be
        // fetched again.
        fragment.onRefresh();
        waitUntil(() -> !text(page(), R.id.tvTemperature).equals("100"));
        assertEquals(String.valueOf(celsius(cached().getCurrently().getTemperature())), text(page(), R.id.tvTemperature));
    }

    @Test
    public void serverThatNeverAnswersEndsTheLoadAfterTenSeconds() throws Exception {
        // Port 0 binds any free port; the socket never accepts, so the app's request gets no
        // answer.
        try (ServerSocket silent = new ServerSocket(0)) {
            WeatherApiUrls.setBaseUrl("http://127.0.0.1:" + silent.getLocalPort());
            // start's wait never sees data here, so it runs for its full five seconds.
            start();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Advances the looper clock by ten seconds; after that the loading dialog, the refresh
            // spinner and the placeholder must settle with no data.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
            assertFalse(loading.isShowing());
            assertFalse(((SwipeRefreshLayout) page().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
            assertEquals("--", text(page(), R.id.tvTemperature));
        }
    }

    @Test
    public void hourTapOpensHourlyListInChosenUnits() throws Exception {
        start();
        RecyclerView hours = page().findViewById(R.id.rvHour);
        // Lays out the hourly strip so the holder at position 0 exists.
        layout(hours);
        hours.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_hour).performClick();
        View view = pushed();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HourlyFragment);
        ListView list = view.findViewById(R.id.lv_hourly);
        // One list row per cached hourly entry; the first row's temperature is that entry in
        // Celsius.
        assertEquals(cached().getHourly().getData().size(), list.getAdapter().getCount());
        assertEquals(String.valueOf(celsius(cached().getHourly().getData().get(0).getTemperature())),
                text(list.getChildAt(0), R.id.tvTemperature));
    }

    @Test
    public void moreDaysOpensDailyForecast() throws Exception {
        start();
        page().findViewById(R.id.llMoreDay).performClick();
        View view = pushed();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ForecastFragment);
        // One row per cached daily entry.
        assertEquals(cached().getDaily().getData().size(), ((ListView) view.findViewById(R.id.lv_daily)).getAdapter().getCount());
    }

    @Test
    public void dayTapShowsThatDaysHoursOfThatPlace() throws Exception {
        start();
        RecyclerView days = page().findViewById(R.id.rvDay);
        layout(days);
        days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_day_of_week).performClick();
        View view = pushed();
        waitUntil(() -> ((ListView) view.findViewById(R.id.lvHour)).getAdapter() != null);
        // 25 rows means one row more than the hours: the test later finds the first hour in row 1,
        // and three hours give four rows.
        assertEquals(25, ((ListView) view.findViewById(R.id.lvHour)).getAdapter().getCount());
        // The title shows the chosen day instead of the generic hourly title.
        assertFalse(text(view, R.id.tv_hourly_time).equals(activity.getString(R.string.title_hourly_weather)));

        // Toronto shares New York's midnight: its day must come from the server, not New York's cache.
        long day = cached().getDaily().getData().get(0).getTime();
        // Closes the day page before pushing Toronto's page with the same day timestamp.
        activity.onBack();
        activity.addFragment(HourlyForecastFragment.newInstance("Toronto", "America/Toronto", 43.6532, -79.3832, day), true);
        shadowOf(Looper.getMainLooper()).idle();
        View toronto = pushed();
        ListView list = toronto.findViewById(R.id.lvHour);
        waitUntil(() -> list.getAdapter() != null);
        // The expected first hour is read from the stub's per-day endpoint, whose path adds the
        // day's time to the coordinates.
        double expected = fetch("/forecast/43.6532,-79.3832," + day).getAsJsonObject("hourly")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("temperature").getAsDouble();
        // Lays out again now that the adapter is set, so the rows exist.
        layout(toronto);
        assertEquals(String.valueOf(celsius(expected)), text(list.getChildAt(1), R.id.tvTemperature));
    }

    /** A cached day with fewer than 24 hours lists them; one with no hours hides the list. */
    @Test
    public void cachedDayWithFewOrNoHoursOpens() throws Exception {
        start();
        long day = cached().getDaily().getData().get(0).getTime();
        // Builds cache entries under the same coordinates-and-time key the day page uses, so the
        // page opens from cache.
        JsonObject json = fetch("/forecast/43.6532,-79.3832," + day);
        JsonArray hours = json.getAsJsonObject("hourly").getAsJsonArray("data");
        while (hours.size() > 3) hours.remove(3);
        ApplicationModules.getInstants().saveHourlyWeatherData(ctx, "43.6532,-79.3832," + day,
                AppUtils.parseWeatherEntity(json.toString()));
        // The next day's entry has no hourly block at all.
        json.remove("hourly");
        ApplicationModules.getInstants().saveHourlyWeatherData(ctx, "43.6532,-79.3832," + (day + 1),
                AppUtils.parseWeatherEntity(json.toString()));

        activity.addFragment(HourlyForecastFragment.newInstance("Toronto", "America/Toronto", 43.6532, -79.3832, day), true);
        shadowOf(Looper.getMainLooper()).idle();
        // Three hours plus the extra row give four.
        assertEquals(4, ((ListView) pushed().findViewById(R.id.lvHour)).getAdapter().getCount());
        activity.onBack();
        activity.addFragment(HourlyForecastFragment.newInstance("Toronto", "America/Toronto", 43.6532, -79.3832, day + 1), true);
        shadowOf(Looper.getMainLooper()).idle();
        // With no hours the list is hidden.
        assertEquals(View.GONE, pushed().findViewById(R.id.lvHour).getVisibility());
    }

    @Test
    public void autoBackgroundSwitchesBetweenWeatherImageAndColour() throws Exception {
        start();
        ImageView background = activity.findViewById(R.id.ivHome);
        // The first click turns automatic background off: the image goes and only the colour
        // remains.
        activity.findViewById(R.id.auto_change_bg).performClick();
        assertNull(background.getDrawable());
        activity.findViewById(R.id.auto_change_bg).performClick();
        // Turning it on again shows the background mapped from the current icon, checked by its
        // resource id.
        assertEquals(WeatherIconMapper.getWidgetBackground(cached().getCurrently().getIcon()),
                shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failingAdsLeaveGiftHiddenAndAdPageEmpty() throws Exception {
        start();
        // Gives the ad loads about five seconds to end.
        waitUntil(() -> false);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_gift_home).getVisibility());
        // Position 2 must be the ad page: the toolbar title changes and the weather layout is
        // hidden.
        activity.getPager().setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.txt_advertisement), text(activity.findViewById(R.id.toolbar), R.id.tvTitle));
        assertEquals(View.VISIBLE, page().findViewById(R.id.ll_adsview).getVisibility());
        assertEquals(View.GONE, page().findViewById(R.id.ll_home_weather).getVisibility());
    }

    @Test
    public void offlineOffersWifiSettingsAndRefreshesWhenNetworkReturns() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real connection, kept so it can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi network makes the app see no connection at start.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        start();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.network_not_found)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the offline dialog must open Wi-Fi settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent wifi = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The app must respond to the connectivity broadcast by loading the page.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(this::loaded);
        assertEquals(String.valueOf(celsius(cached().getCurrently().getTemperature())), text(page(), R.id.tvTemperature));
    }
}
