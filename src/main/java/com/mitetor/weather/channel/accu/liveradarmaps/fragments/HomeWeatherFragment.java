/*
 * Shows one saved location's weather on a page: current conditions, a 25-hour list and line chart,
 * daily cells with temperature bars, a sun arc and an embedded radar page, or ad banners instead
 * when the address is flagged for ads. setAddress reads stored data through WeatherFetchTask;
 * stale or missing data goes to loadWeather, whose CachedWeatherTask uses recent stored data or
 * asks WeatherRequestManager, and replies are parsed and stored by WeatherLoadTask. Each path ends
 * in updateUi, which fills the shared fields that the unit, time-format and click handlers read
 * afterwards. Radar loading is gated by two flags and a 15 second timeout.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.BuildFlags;
import com.mitetor.weather.channel.accu.liveradarmaps.adapter.BarChartAdapter;
import com.mitetor.weather.channel.accu.liveradarmaps.adapter.DailyForecastAdapter;
import com.mitetor.weather.channel.accu.liveradarmaps.adapter.HourlyRainAdapter;
import com.mitetor.weather.channel.accu.liveradarmaps.custom.DegreeValueFormatter;
import com.mitetor.weather.channel.accu.liveradarmaps.custom.view.CircularSeekBar;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.Preference;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.BarChartItem;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.Currently;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.DataDay;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.DataHour;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestType;
import com.mitetor.weather.channel.accu.liveradarmaps.network.WeatherRequestManager;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AdLoader;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.WeatherIconMapper;
import com.mitetor.weather.channel.accu.liveradarmaps.util.DateFormatter;
import com.mitetor.weather.channel.accu.liveradarmaps.util.ProPromptHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.radartypes.WeatherParamUnits;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.AdConfig;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.OnIconClickListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.OnItemClickListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.OnItemTouchListener;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Handles its own clicks, pull-to-refresh and the list adapters' icon, item and touch callbacks;
 * network results come back through the onSuccess, onError and onErrorResponse overrides.
 */
public class HomeWeatherFragment extends WeatherBaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnIconClickListener, OnItemTouchListener, OnItemClickListener {
    /**
     * Static, so every instance shares it; onCreateView overwrites it from string resources with
     * the {rain} token removed, and updateUi shows it whenever the precipitation type is not snow.
     */
    public static String rainChanceLabel = "Chance of Rain";
    /**
     * Shared the same way as the rain label, with the {snow} token removed; updateUi shows it when
     * the precipitation type is snow in any letter case.
     */
    public static String snowChanceLabel = "Chance of Snow";
    private LinearLayout nativeAdView;
    private LinearLayout adViewBottom;
    private RelativeLayout adsLayout;
    private LinearLayout homeWeatherLayout;
    /**
     * Timezone name from the last weather shown; it stays null until updateUi runs, and
     * onTimeFormatChanged treats null as having nothing to reformat.
     */
    private String timezone;
    /**
     * Store read started by setAddress; each new call cancels the previous task before starting
     * its own.
     */
    WeatherFetchTask weatherFetchTask;
    private View rootView;
    private RecyclerView dailyRecycler;
    private RecyclerView dailyChartRecycler;
    private DailyForecastAdapter dailyAdapter;
    private RecyclerView hourlyRecycler;
    private HourlyRainAdapter hourlyAdapter;
    private ImageView weatherIcon;
    private TextView hourView;
    private TextView dateView;
    private TextView temperatureView;
    private TextView summaryView;
    private TextView temperatureTypeView;
    private TextView maxTemperatureView;
    private TextView minTemperatureView;
    private TextView windSpeedView;
    private TextView windView;

    private TextView humidityView;
    private TextView precipitationView;
    private TextView uvIndexView;

    private TextView pressureView;
    private TextView sunsetView;

    private ImageView precipTypeIcon;
    private TextView cloudCoverView;
    private TextView feelsLikeView;
    private TextView dewPointView;
    private TextView sunriseView;
    private TextView precipProbabilityValueView;
    private TextView sunriseTopView;
    private TextView sunsetTopView;
    private TextView minTempTopView;
    private TextView maxTempTopView;
    private TextView tempUnitSymbolView;
    private TextView humidityBottomView;
    private TextView currentTimeTopView;
    private TextView windSpeedTopView;

    private LinearLayout nativeHomeLayout;
    private LinearLayout adsTwoLayout;
    private LinearLayout nativeAdBottomLayout;
    private LineChart hourlyChart;
    private CircularSeekBar sunProgress;


    private SwipeRefreshLayout swipeRefresh;


    private LinearLayout clickLocationLayout;

    /**
     * Page position from the IsPageCount argument; pages at index 4 and above hide the live radar
     * frame and never start the radar web page.
     */
    int pageIndex = 0;
    private ProgressBar radarProgress;
    /**
     * Offset in milliseconds that DateFormatter applies to every shown time; updateUi sets it from
     * the weather's hour offset, or from the device zone when userAddressFlag is set, and the
     * hourly and daily screens receive it as KEY_OFFSET.
     */
    private int timezoneOffset = 0;
    private ImageView shareButton;
    private ImageView rateButton;
    private LinearLayout websiteLayout;
    private LinearLayout radarAddressLayout;

    private WebView radarWebView;
    /**
     * True once onPageFinished has run; together with radarLoading it keeps updateUi and
     * setUserVisibleHint from calling showRadarMap again.
     */
    private boolean radarPageLoaded = false;
    /**
     * True from the start of showRadarMap until the page finishes or the timeout fires; the
     * timeout task only acts while this is set.
     */
    private boolean radarLoading = false;
    private TextView overlayWebRadar;

    private LinearLayout bgMapLayout;
    private FrameLayout radarMapFrame;
    private TextView radarLabel;


    private ImageView radarAddressButton;
    private ImageView fakeRadarMap;
    /**
     * Created lazily by whichever code needs it first, and used only to post and cancel
     * radarTimeoutTask.
     */
    private Handler handler;
    // Gives up on the radar page if it has not finished loading in time
    private Runnable radarTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Does nothing if onPageFinished already ran or the view is gone. Otherwise it stops,
            // clears and destroys the WebView, resets both flags so a later visibility change can
            // try again, and leaves the placeholder image showing in place of the spinner.
            if (!radarPageLoaded && radarLoading && radarWebView != null) {
                radarLoading = false;
                radarPageLoaded = false;
                radarWebView.stopLoading();
                radarWebView.clearCache(true);
                radarAddressLayout.removeView(radarWebView);
                radarWebView.destroy();
                radarWebView = null;
                fakeRadarMap.setVisibility(View.VISIBLE);
                radarProgress.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Set once the page has been reported visible; only setUserVisibleHint writes it.
     */
    private boolean visibleHintSeen = false;

    /**
     * Starts empty and is replaced by the Address argument in onCreateView and by setAddress; its
     * coordinates build every store key and request, and its formatted address names the location
     * on child screens.
     */
    private Address address = new Address();
    /**
     * Non-null placeholder until updateUi assigns the loaded current conditions, which the
     * unit-change handlers then reformat.
     */
    private Currently currently = new Currently();
    /**
     * Becomes the first daily entry in updateUi; its highs, lows and pressure feed the top views.
     */
    private DataDay todayData = new DataDay();
    /**
     * Created in onCreateView with this fragment as the callback target, so replies reach
     * onSuccess and onError.
     */
    private WeatherRequestManager networkRequester;

    /**
     * Starts the cache-or-network path and needs a complete geometry with a location, otherwise it
     * returns at once. Any earlier CachedWeatherTask is cancelled before a new one starts, and
     * exceptions while starting are swallowed.
     */
    private void loadWeather() {
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null)
            return;
        double lng = address.getGeometry().getLocation().getLng();
        double lat = address.getGeometry().getLocation().getLat();
        DebugLog.loge("\nlatitude, longitude: " + lat + "," + lng);
        try {
            if (cachedWeatherTask != null)
                cachedWeatherTask.cancel(true);
            // The key is "lat,lng", e.g. 51.5,-0.12, the same form WeatherLoadTask saves under;
            // note the task constructor takes longitude before latitude.
            String coords = lat + "," + lng;
            cachedWeatherTask = new CachedWeatherTask(getContext(), coords, lng, lat);
            cachedWeatherTask.execute("");
        } catch (Exception e) {
        }
    }

    /**
     * Removing any pending run first keeps a single timeout in flight; it fires 15 000 ms after
     * the latest call unless onPageFinished removes it.
     */
    private void scheduleRadarTimeout() {
        if (handler == null)
            handler = new Handler();
        handler.removeCallbacks(radarTimeoutTask);
        handler.postDelayed(radarTimeoutTask, 15 * 1000);
    }

    /**
     * Does nothing unless the banner build flag is on and the network is reachable. An ad-flagged
     * address swaps the whole weather layout for the ad layout with two banners and scrolls it to
     * the top; any other address only gets a banner in the bottom container.
     */
    public void showAds() {
        if (BuildFlags.isBannerEnabled) {
            if (UtilsLib.isNetworkConnect(getContext())) {
                if (address.isAdView()) {
                    homeWeatherLayout.setVisibility(View.GONE);
                    adsLayout.setVisibility(View.VISIBLE);
                    AdLoader.attachBanner(nativeHomeLayout, AdConfig.pageBanner);
                    AdLoader.attachBanner(adsTwoLayout, AdConfig.mainBanner);
                    adsScroll.fullScroll(View.FOCUS_UP);
                } else {
                    AdLoader.attachBanner(adViewBottom, AdConfig.mainBanner);
                }
            }
        }
    }

    private ScrollView adsScroll;

    /**
     * Last weather passed to updateUi, null until then; CachedWeatherTask uses the null state to
     * decide whether fresh stored data should be drawn, and showRadarMap parses its coordinates.
     */
    private WeatherEntity weatherEntity;
    private ScrollView weatherScroll;
    /**
     * Set by setAddress; when true, updateUi also saves the weather to preferences and replaces
     * the location's offset with the device's own.
     */
    private boolean userAddressFlag;
    TextView precipProbabilityView;

    /**
     * Turns each day into a bar whose length is the day's spread on a scale shared by all days.
     * Values are cast to int after any conversion, so a converted day of 21.7 and 12.4 becomes 21
     * and 12 with range 9. Missing or empty daily data leaves the bars untouched.
     */
    public void buildDailyBars() {
        if (weatherEntity != null && weatherEntity.getDaily() != null && !weatherEntity.getDaily().getData().isEmpty()) {
            ArrayList<BarChartItem> barChartItemList = new ArrayList();
            int maxRange = 0;
            for (DataDay dataDay : weatherEntity.getDaily().getData()) {
                double max = dataDay.getTemperatureMax();
                double min = dataDay.getTemperatureMin();

                if (!isFahrenheit()) {
                    max = (int) AppUtils.convertTemperature(dataDay.getTemperatureMax());
                    min = (int) AppUtils.convertTemperature(dataDay.getTemperatureMin());
                }

                // Range is the gap between a day's two temperatures, and the bar gets (range,
                // minimum, maximum) in that order.
                int range = (int) Math.abs(max - min);
                if (maxRange < range)
                    maxRange = range;

                barChartItemList.add(new BarChartItem(range, (int) min, (int) max));
            }

            // A second pass is needed because the widest range is only known after every day is
            // seen: ranges 20 and 5 give maxRange 20, so both bars get progressMax 20 and the
            // first fills its bar.
            for (int i = 0; i < barChartItemList.size(); i++) {
                barChartItemList.get(i).progressMax = maxRange;
            }

            setDailyBars(barChartItemList);
        }

    }

    /**
     * The four radar controls open the full radar screen through MainActivity. The two "more"
     * links pass the whole hourly or daily list, the timezone, the millisecond offset and the
     * address name, lock the navigation drawer closed and push the new fragment; before any data
     * is loaded the lists are empty and the links do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_radar:
            case R.id.tv_overlay_web_radar:
            case R.id.ll_bg_map:
            case R.id.btn_radar_address:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.llMoreHour:
                // Click more hourly item
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyFragment = new HourlyFragment();
                    Bundle bundle = new Bundle();
                    // The whole hourly list is passed, not only the 25 hours shown on this page.
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timezoneOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());

                    mainActivity.hourlyFragment.setArguments(bundle);

                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.addFragment(mainActivity.hourlyFragment, true);
                }
                break;
            case R.id.llMoreDay:
                // Click more day item
                if (dailyData.size() != 0) {
                    mainActivity.forecastFragment = new ForecastFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timezoneOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());

                    mainActivity.forecastFragment.setArguments(bundle);

                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.addFragment(mainActivity.forecastFragment, true);
                }
                break;
        }
    }


    /**
     * Views are bound before arguments are read, since the radar-page branch below changes views
     * that bindViews looked up. The lock text is hidden only when more than three addresses are
     * saved, e.g. four or more.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        bindViews();
        List<Address> addressList = Preference.getAddressList(getContext());
        if (addressList != null && addressList.size() > 3) {
            mainActivity.getLockText().setVisibility(View.GONE);
        } else {
            mainActivity.getLockText().setVisibility(View.VISIBLE);
        }
        address = (Address) getArguments().getSerializable("Address");
        pageIndex = getArguments().getInt("IsPageCount");

        // From index 4 on, the live map frame is hidden and an underlined italic "Radar" link with
        // 10/20 pixel margins stands in its place.
        if (pageIndex >= 4) {
            try {
                radarMapFrame.setVisibility(View.GONE);
                String htmlRadar = "<u><i>Radar</i></u>";
                radarLabel.setText(Html.fromHtml(htmlRadar));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 20, 10, 20);
                bgMapLayout.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        networkRequester = new WeatherRequestManager(this);


        TextView rainChance = (TextView) rootView.findViewById(R.id.tvRainChanceExplain);
        TextView snowChance = (TextView) rootView.findViewById(R.id.tvSnowChanceExplain);
        // The static labels are reset from resources on every view creation, with the placeholder
        // token removed, and shown on the explanation texts when both the string and the view
        // exist.
        rainChanceLabel = getString(R.string.ChanceRain);
        snowChanceLabel = getString(R.string.ChanceSnow);
        if (rainChanceLabel != null && rainChance != null) {
            rainChanceLabel = rainChanceLabel.replace("{rain}", "");
            rainChance.setText(rainChanceLabel);
        }
        if (snowChanceLabel != null && snowChance != null) {
            snowChanceLabel = snowChanceLabel.replace("{snow}", "");
            snowChance.setText(snowChanceLabel);
        }
        return rootView;
    }

    /**
     * Only a WebView that is loading or has loaded is stopped, cleared and destroyed; after a
     * timeout the field is already null. The flags are reset either way so a recreated view starts
     * clean.
     */
    @Override
    public void onDestroy() {
        try {
            if (radarWebView != null && (radarLoading || radarPageLoaded)) {
                radarWebView.stopLoading();
                radarWebView.clearCache(true);
                radarWebView.destroy();
            }
            radarLoading = false;
            radarPageLoaded = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * After the base handling, falls back to the default background and stops the refresh spinner.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mainActivity.setBackgroundImage(R.drawable.bg1);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Lifecycle is forwarded so the radar page pauses and resumes with the fragment.
     */
    @Override
    public void onPause() {
        if (radarWebView != null)
            radarWebView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (radarWebView != null)
            radarWebView.onResume();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * No-op before the activity reference is set. Without an icon the default bg1 image is used;
     * otherwise WeatherIconMapper picks the background from the icon.
     */
    public void updateBackgroundIcon() {
        if (mainActivity == null)
            return;
        if (currently == null || currently.getIcon() == null) {
            mainActivity.setBackgroundImage(R.drawable.bg1);
        } else {
            mainActivity.setBackgroundImage(WeatherIconMapper.getWidgetBackground(currently.getIcon()));
        }
    }

    /**
     * Builds a new WebView on every call, replaces whatever the radar container held, and loads a
     * page whose overlay and unit query come from the saved radar type. Coordinates are parsed
     * from weatherEntity strings, so updateUi must have run; a parse failure throws, which both
     * callers catch. The placeholder image stays visible and the timeout is armed before loading,
     * so a page that never finishes is removed after 15 seconds.
     */
    public void showRadarMap() {
        if (UtilsLib.isNetworkConnect(getContext()) && weatherEntity != null) {
            Log.d("showRadarMap", "showRadarMap");
            double lat = Double.parseDouble(weatherEntity.getLatitude());
            double lng = Double.parseDouble(weatherEntity.getLongitude());
            String currentLocation = lat + "," + lng;

            // Static and only set while null, so it keeps the first "lat,lng" any page started
            // radar for.
            if (lastRadarLocation == null) {
                lastRadarLocation = lat + "," + lng;
            }
            radarLoading = true;
            radarWebView = null;
            radarWebView = new WebView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            radarWebView.setLayoutParams(layoutParams);

            radarAddressLayout.removeAllViews();
            radarAddressLayout.addView(radarWebView);
            AppUtils.initRadarSettings(getContext());

            // The radar type is lower-cased before WeatherParamUnits maps it to the overlay code
            // and unit query.
            String radarType = PreferenceHelper.getRadarType(getContext()).toLowerCase();
            String radarUrl = "https://maps.weather-app.example/en/radar-mobile?lat=" + lat + "&lng=" + lng + "&overlay="
                    + WeatherParamUnits.toApiCode(radarType) + WeatherParamUnits.buildUnitQuery(getContext(),  radarType);
            fakeRadarMap.setVisibility(View.VISIBLE);
            scheduleRadarTimeout();

            // JavaScript is enabled before loadUrl; the zoom and content-access settings follow
            // the load request.
            radarWebView.getSettings().setJavaScriptEnabled(true);

            radarWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            radarWebView.loadUrl(radarUrl);
            radarWebView.getSettings().setBuiltInZoomControls(true);
            radarWebView.getSettings().setSupportZoom(true);
            radarWebView.getSettings().setAllowContentAccess(true);

            radarWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    DebugLog.loge(newProgress + "%");
                }
            });
            radarWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Finishing cancels the pending timeout, marks the page loaded and ends
                    // loading, then swaps out the placeholder and hides the spinner.
                    super.onPageFinished(view, url);
                    if (handler == null)
                        handler = new Handler();
                    handler.removeCallbacks(radarTimeoutTask);
                    radarPageLoaded = true;
                    radarLoading = false;
                    fakeRadarMap.setVisibility(View.GONE);
                    if (radarProgress != null)
                        radarProgress.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Shows the spinner each time a page starts, including redirects inside the
                    // radar page.
                    super.onPageStarted(view, url, favicon);
                    radarProgress.setVisibility(View.VISIBLE);
                }
            });
        } else
            Log.d("showRadarMapCheck", UtilsLib.isNetworkConnect(getContext()) + " " + weatherEntity);
    }

    /**
     * The radar starts here only when the page becomes visible while resumed, is one of the first
     * four pages, has no load running or finished, and radar is not disabled. Visibility reported
     * before resume only records visibleHintSeen; updateUi later starts the radar itself under the
     * same conditions.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            visibleHintSeen = true;
            if (pageIndex < 4 && !radarPageLoaded && !radarLoading) {
                try {
                    if (!radarDisabled)
                        showRadarMap();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            if (isVisibleToUser) {
                visibleHintSeen = true;
            } else if(!isVisibleToUser) {
                boolean oldVisibleHint = visibleHintSeen;
            }
        }
    }

    /**
     * Rounds each hour to an int after optional conversion, e.g. a raw 71.6 becomes 72, then hands
     * the list to initHourlyChart in the same order as the hours.
     */
    public void prepareHourlyTemps(ArrayList<DataHour> hourlyDataList) {
        ArrayList<Integer> hourlyTemps = new ArrayList<>();
        for (DataHour dataHour : hourlyDataList) {
            int temperature = (int) Math.round(dataHour.getTemperature());
            if (!isFahrenheit()) {
                temperature = (int) Math.round(AppUtils.convertTemperature(dataHour.getTemperature()));
            }
            hourlyTemps.add(temperature);
        }
        initHourlyChart(hourlyTemps);
    }

    /**
     * Shows the spinner and restarts the cache-or-network path; the task or callback that ends
     * that path clears the spinner.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        loadWeather();
        mainActivity.setLocationClickable(true);
    }

    /**
     * Side margins follow the time format: 16dp in 12-hour mode, where setupHourlyList uses 60dp
     * cells, and 7dp in 24-hour mode with 50dp cells.
     */
    public void updateChartMargins() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (isTimeFormat12h()) {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }

        hourlyChart.setLayoutParams(params);
    }


    /**
     * Looks up every view and wires listeners once per view creation; the rest of the class
     * assumes these fields are set. On KitKat the radar area is hidden and radarDisabled is set,
     * which blocks every later showRadarMap call.
     */
    public void bindViews() {
        clickLocationLayout = rootView.findViewById(R.id.ll_click_location);
        clickLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.openMyLocation();
            }
        });

        nativeHomeLayout = rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = rootView.findViewById(R.id.ll_ads_two);

        nativeAdView = rootView.findViewById(R.id.ll_native_adview);
        adViewBottom = rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdBottomLayout = rootView.findViewById(R.id.ll_native_adview_bottom);
        homeWeatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = rootView.findViewById(R.id.ll_adsview);
        homeWeatherLayout.setVisibility(View.VISIBLE);
        websiteLayout = rootView.findViewById(R.id.ll_website);

        radarAddressLayout = rootView.findViewById(R.id.web_radar_address);

        bgMapLayout = rootView.findViewById(R.id.ll_bg_map);
        radarMapFrame = rootView.findViewById(R.id.fr_radar_map);
        radarLabel = rootView.findViewById(R.id.tv_radar);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            bgMapLayout.setVisibility(View.GONE);
            radarDisabled = true;
        }

        fakeRadarMap = rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgress = rootView.findViewById(R.id.progress_bar_radar);
        radarAddressButton = rootView.findViewById(R.id.btn_radar_address);

        hourlyChart = rootView.findViewById(R.id.line_chart_hourly);
        dailyChartRecycler = rootView.findViewById(R.id.rvChartDaily);


        overlayWebRadar = rootView.findViewById(R.id.tv_overlay_web_radar);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);

        weatherScroll = rootView.findViewById(R.id.scrollWeather);
        adsScroll = rootView.findViewById(R.id.scroll_page_ads);

        TextView hourlyTimeZoneView = rootView.findViewById(R.id.tv_type_time);
        dateView = rootView.findViewById(R.id.tvDate);
        hourView = rootView.findViewById(R.id.tvHour);
        temperatureView = rootView.findViewById(R.id.tvTemperature);
        temperatureTypeView = rootView.findViewById(R.id.tvTypeTemperature);
        maxTemperatureView = rootView.findViewById(R.id.tvMaxTemperature);
        minTemperatureView = rootView.findViewById(R.id.tvMinTemperature);
        windSpeedView = rootView.findViewById(R.id.tvWindSpeed);
        windView = rootView.findViewById(R.id.tvWind);
        TextView speedView = rootView.findViewById(R.id.tvSpeed);
        summaryView = rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = rootView.findViewById(R.id.ivPrecipType);
        rateButton = rootView.findViewById(R.id.iv_rate_home);
        shareButton = rootView.findViewById(R.id.iv_share_home);
        humidityView = rootView.findViewById(R.id.tvHumidity);
        humidityBottomView = rootView.findViewById(R.id.tvHumidity_bot);
        precipitationView = rootView.findViewById(R.id.tvPrecipitation);
        uvIndexView = rootView.findViewById(R.id.tvUvIndex);
        precipProbabilityValueView = rootView.findViewById(R.id.tvPreciProbability);
        feelsLikeView = rootView.findViewById(R.id.tvWillHome);
        sunriseView = rootView.findViewById(R.id.tvSunrise);
        dewPointView = rootView.findViewById(R.id.tvDewPoint);
        ImageView switchMapType = (ImageView) rootView.findViewById(R.id.switch_map_type);
        TextView dewPointLabelView = (TextView) rootView.findViewById(R.id.lbDewPoint);
        dewPointLabelView.setText(getContext().getString(R.string.DewPoint) + ":");
        cloudCoverView = rootView.findViewById(R.id.tvCloudCover);
        pressureView = rootView.findViewById(R.id.tvPressure);
        sunsetView = rootView.findViewById(R.id.tvSunset);
        weatherIcon = rootView.findViewById(R.id.ivWeatherHome);
        dailyRecycler = rootView.findViewById(R.id.rvDay);
        hourlyRecycler = rootView.findViewById(R.id.rvHour);
        TextView llMoreHour = rootView.findViewById(R.id.llMoreHour);
        TextView llMoreDay = rootView.findViewById(R.id.llMoreDay);
        sunriseTopView = rootView.findViewById(R.id.tv_sunrise_top);
        sunsetTopView = rootView.findViewById(R.id.tv_sunset_top);
        minTempTopView = rootView.findViewById(R.id.min_temp_top);
        maxTempTopView = rootView.findViewById(R.id.max_temp_top);
        tempUnitSymbolView = rootView.findViewById(R.id.current_temp_unit_symbol);
        currentTimeTopView = rootView.findViewById(R.id.current_time_top);

        sunProgress = (CircularSeekBar) rootView.findViewById(R.id.sun_progress);

        windSpeedTopView = rootView.findViewById(R.id.wind_speed);

        // Make the parent layout square once its width is known
        final FrameLayout layoutParent = rootView.findViewById(R.id.layout_parent);
        ViewTreeObserver vto = layoutParent.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself before resizing, because setting new layout params causes another
                // layout pass that would call it again.
                layoutParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = layoutParent.getMeasuredWidth();
                int viewHeight = layoutParent.getMeasuredHeight();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutParent.getLayoutParams();
                lp.height = width;
                layoutParent.setLayoutParams(lp);
            }
        });


        // Ad containers and the radar spinner start hidden; showAds, setAddress and the WebView
        // callbacks reveal them.
        nativeAdView.setVisibility(View.GONE);
        nativeAdBottomLayout.setVisibility(View.GONE);
        adViewBottom.setVisibility(View.GONE);
        radarProgress.setVisibility(View.GONE);
        radarAddressLayout.setBackgroundColor(Color.TRANSPARENT);

        bgMapLayout.setOnClickListener(this);
        llMoreHour.setOnClickListener(this);
        llMoreDay.setOnClickListener(this);
        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);
        radarLabel.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        overlayWebRadar.setOnClickListener(this);

        weatherScroll.fullScroll(View.FOCUS_UP);
        adsScroll.fullScroll(View.FOCUS_UP);
        // Refresh may start only when the weather scroll sits at its top (scrollY 0); at any other
        // position refresh is disabled so a downward drag scrolls the content instead.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                swipeRefresh.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProPromptHelper.shareApp(getActivity());
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProPromptHelper.openProPage(getContext());
            }
        });
        websiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device language code, such as en or de, is appended to the fixed address
                // before it is opened with ACTION_VIEW.
                String url = "http://www.app-maker.example/weather-forecast/privacy-policy/";
                String lang = Locale.getDefault().getLanguage();
                url += lang;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });
    }


    /**
     * Set only on KitKat in bindViews; each radar start checks it.
     */
    boolean radarDisabled = false;

    /**
     * Rebuilds the daily adapter and bars from dailyData on every call, so unit changes redraw
     * them. On API 24 and above the list gets 56dp of minimum width per day, e.g. 8 days give
     * 448dp. Failures in either block are logged or ignored.
     */
    public void setupDailyList() {


        try {
            dailyAdapter = new DailyForecastAdapter(getContext(), dailyData, timezone, this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyRecycler.setLayoutManager(linearLayoutManager);
            dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            dailyRecycler.setAdapter(dailyAdapter);


            buildDailyBars();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

        try {
            final HorizontalScrollView scrollView = rootView.findViewById(R.id.scroll_view7_day);

            // In right-to-left layouts the scroll is moved to its right edge in a runnable posted
            // 100 ms later rather than at once.
            if (isRightToLeft()) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception e) {
                        }
                    }
                }, 100L);
            }
        } catch (Exception ex) {

        }

    }


    /**
     * Copies exactly the first 25 hours; if hourlyData holds fewer, get throws, the catch logs it
     * and neither the list nor the chart is built. The adapter captures the current offset, unit
     * and time format, which is why the unit and time-format handlers call this again.
     */
    public void setupHourlyList() {


        try {
            ArrayList<DataHour> hourlyDataOneDay = new ArrayList<>();
            for (int i = 0; i < 25; i++) {
                hourlyDataOneDay.add(hourlyData.get(i));
            }

            hourlyAdapter = new HourlyRainAdapter(getContext(), hourlyDataOneDay, timezoneOffset, isFahrenheit(), isTimeFormat12h(), this, this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyRecycler.setLayoutManager(linearLayoutManager);
            hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            hourlyRecycler.setAdapter(hourlyAdapter);

            prepareHourlyTemps(hourlyDataOneDay);

            // On API 24 and above the 25 cells give a minimum width of 1500dp at 60dp each in
            // 12-hour mode, or 1250dp at 50dp each otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isTimeFormat12h()) {
                    hourlyRecycler.setMinimumWidth(hourlyDataOneDay.size() * UtilsLib.convertDPtoPixel(getContext(), 60));
                } else {
                    hourlyRecycler.setMinimumWidth(hourlyDataOneDay.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        try {
            final HorizontalScrollView scrollView = rootView.findViewById(R.id.scroll_view24_hour);

            if (isRightToLeft()) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception e) {
                        }
                    }
                }, 100L);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Reads the layout direction from the current configuration; the chart and both horizontal
     * lists use it to mirror their order and scroll position.
     */
    public boolean isRightToLeft() {
        Configuration config = getContext().getResources().getConfiguration();
        return (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Returns early for a missing chart or an empty list. Touch, drag, zoom, the description,
     * legend and all axes are turned off, so the chart shows the line, its fill and the per-point
     * labels from DegreeValueFormatter.
     */
    public void initHourlyChart(ArrayList<Integer> hourlyTempData) {
        Log.d("initChartHourly", hourlyTempData.size() + "");
        if (hourlyChart == null || hourlyTempData.isEmpty())
            return;

        updateChartMargins();

        hourlyChart.getDescription().setEnabled(false);
        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);

        // In right-to-left layouts the values are reversed, so the first hour is plotted at the
        // right end like the mirrored list.
        if (isRightToLeft()) {
            ArrayList<Integer> reversedList = new ArrayList<>();
            for (int i = hourlyTempData.size() - 1; i >= 0; i--) {
                reversedList.add(hourlyTempData.get(i));
            }
            setHourlyChartData(reversedList);
        } else {
            setHourlyChartData(hourlyTempData);
        }


        hourlyChart.getLegend().setEnabled(false);

        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(0);

        hourlyChart.getXAxis().setEnabled(false);
    }

    /**
     * Packs the address, load flag and page position; onCreateView reads Address and IsPageCount
     * back.
     */
    public static HomeWeatherFragment newInstance(Address address, boolean load, int index) {
        HomeWeatherFragment fragment = new HomeWeatherFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Load", load);
        bundle.putSerializable("Address", address);
        bundle.putInt("IsPageCount", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null timezone means updateUi has not run, so nothing is reformatted. Sunrise and sunset
     * are Unix seconds, hence the multiplication by 1000L; only the detail views are reformatted
     * here, while the top views keep their earlier text.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (timezone != null) {
            if (!isTimeFormat12h()) {
                sunriseView.setText(DateFormatter.formatMillis(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                        timezoneOffset, "HH:mm"));
                sunsetView.setText(DateFormatter.formatMillis(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        timezoneOffset, "HH:mm"));
            } else {
                sunriseView.setText(DateFormatter.formatMillis(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                        timezoneOffset, "hh:mm a"));
                sunsetView.setText(DateFormatter.formatMillis(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        timezoneOffset, "hh:mm a"));
            }
            updateCurrentTime();
            setupHourlyList();
        }
    }

    /**
     * Titles the page, naming an unnamed current-location address from a string resource first.
     * Ad-flagged addresses show the ad layout with two banners and start no data load. Other
     * addresses show the weather layout and start WeatherFetchTask with a "lat,lng" key,
     * cancelling any earlier one; an address without geometry starts nothing.
     */
    public void setAddress(Address address, boolean userAddressFlag) {
        this.address = address;
        this.userAddressFlag = userAddressFlag;
        boolean adView = this.address.isAdView();
        List<Address> addressList = Preference.getAddressList(getContext());
        if (addressList != null && addressList.size() > 3) {
            mainActivity.getLockText().setVisibility(View.GONE);
        } else {
            mainActivity.getLockText().setVisibility(View.VISIBLE);
        }
        if (this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty()) {
            if (this.address.isCurrentAddress) {
                this.address.setFormatted_address(getString(R.string.txt_current_location));
            }
        }
        mainActivity.setTitleText(this.address.getFormatted_address());
        if (adView) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdLoader.attachBanner(adsTwoLayout, AdConfig.mainBanner);
            AdLoader.attachBanner(nativeHomeLayout, AdConfig.pageBanner);
            adsScroll.fullScroll(View.FOCUS_UP);
        } else {
            homeWeatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            weatherScroll.fullScroll(View.FOCUS_UP);
            if (this.address != null && this.address.getGeometry() != null) {
                String coords = this.address.getGeometry().getLocation().getLat() + ","
                        + this.address.getGeometry().getLocation().getLng();
                if (weatherFetchTask != null) {
                    weatherFetchTask.cancel(true);
                }
                weatherFetchTask = new WeatherFetchTask(getContext(), coords);
                weatherFetchTask.execute("");
            }
        }
    }

    /**
     * Reformats from the already loaded currently and todayData, so before the first update it
     * formats the placeholder objects. Both lists are rebuilt at the end so the chart, hourly
     * cells and bars follow the new unit.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if (isFahrenheit()) {
            feelsLikeView.setText("" + Math.round(currently.getApparentTemperature()));
            dewPointView.setText("" + Math.round(currently.getDewPoint()));
            temperatureView.setText("" + Math.round(currently.getTemperature()));
            minTempTopView.setText("" + Math.round(todayData.getTemperatureMin()) + "\u00B0");
            maxTempTopView.setText("" + Math.round(todayData.getTemperatureMax()) + "\u00B0");
            tempUnitSymbolView.setText("\u00B0" + getContext().getString(R.string.F));
        } else {
            feelsLikeView.setText("" + Math.round(AppUtils.convertTemperature(currently.getApparentTemperature())));
            dewPointView.setText("" + Math.round(AppUtils.convertTemperature(currently.getDewPoint())));
            minTempTopView.setText("" + Math.round(AppUtils.convertTemperature(todayData.getTemperatureMin())) + "\u00B0");
            maxTempTopView.setText("" + Math.round(AppUtils.convertTemperature(todayData.getTemperatureMax())) + "\u00B0");
            tempUnitSymbolView.setText("\u00B0" + getContext().getString(R.string.C));
            long roundedTemperature = Math.round(AppUtils.convertTemperature(currently.getTemperature()));
            // Single positive digits are shown with a leading zero
            if (roundedTemperature > 0L && roundedTemperature < 10L) {
                temperatureView.setText("0" + roundedTemperature);
            } else {
                temperatureView.setText("" + roundedTemperature);
            }
        }
        setupHourlyList();
        setupDailyList();
    }

    /**
     * Formats the present moment with timezoneOffset rather than the time in the data. In 12-hour
     * mode the marker is formatted on its own with dots removed and upper-cased, e.g. p.m. becomes
     * PM. Formatting errors are swallowed and leave the old text.
     */
    @Override
    public void updateCurrentTime() {
        try {
            if (!isTimeFormat12h()) {
                currentTimeTopView.setText(DateFormatter.formatNow(timezoneOffset, "HH:mm"));
            } else {
                String amPm = DateFormatter.formatNow(timezoneOffset, "a").replaceAll("\\.", "");
                currentTimeTopView.setText(DateFormatter.formatNow(timezoneOffset, "hh:mm") + " "
                        + amPm.toUpperCase());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the left axis range, then plots each value at x equal to its index. An existing first
     * data set is updated in place; otherwise a new filled line without circles is built, using
     * the fade_white drawable on API 18 and above and a plain white fill below. The final
     * invalidate redraws in both cases.
     */
    public void setHourlyChartData(ArrayList<Integer> hourlyTempData) {

        YAxis leftAxis = hourlyChart.getAxisLeft();
        setAxisRange(hourlyTempData, leftAxis);

        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);

        YAxis rightAxis = hourlyChart.getAxisRight();
        rightAxis.setEnabled(false);

        ArrayList<Entry> temperatureEntries = new ArrayList<>();

        for (int i = 0; i < hourlyTempData.size(); i++) {
            temperatureEntries.add(new Entry(i, hourlyTempData.get(i), null));
        }


        int lineColor = Color.parseColor("#ead709");

        if (hourlyChart.getData() != null && hourlyChart.getData().getDataSetCount() > 0) {
            ((LineDataSet) hourlyChart.getData().getDataSetByIndex(0)).setValues(temperatureEntries);
            // redraw
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            LineDataSet lineDataSet;
            lineDataSet = new LineDataSet(temperatureEntries, "");


            // create a dataset
            lineDataSet.setDrawCircles(false);
            lineDataSet.setDrawFilled(true);
            lineDataSet.setColor(lineColor);
            lineDataSet.setLineWidth(2f);
            lineDataSet.setValueTextSize(14f);
            lineDataSet.setValueTextColor(Color.WHITE);
            lineDataSet.setValueFormatter(new DegreeValueFormatter(getContext()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_white);
                lineDataSet.setFillDrawable(drawable);

            } else {
                lineDataSet.setFillColor(Color.WHITE);
            }

            // create a data object with the data sets
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);

            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);

            // set data
            hourlyChart.setData(data);
        }

        hourlyChart.invalidate();
    }

    /**
     * Hides the loading message and spinner first. Only weather replies are parsed: the running
     * WeatherLoadTask is cancelled and replaced so this response is parsed off the main thread.
     * The base class is notified last.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String cacheKey) {
        Log.e(HomeWeatherFragment.class.getSimpleName(), "onSuccess: " + address.getFormatted_address());
        AppUtils.dismissLoading();
        swipeRefresh.setRefreshing(false);

        if (requestType.equals(RequestType.WEATHER_REQUEST)) {

            if (weatherLoadTask != null) {
                weatherLoadTask.cancel(true);
                weatherLoadTask = null;
            }
            weatherLoadTask = new WeatherLoadTask(response);
            weatherLoadTask.execute("");

        }

        super.onSuccess(requestType, response, cacheKey);
    }

    static String lastRadarLocation = null;

    private WeatherLoadTask weatherLoadTask;

    /**
     * Parses a raw reply off the main thread, stamps it with the address name and the current
     * time, saves it under the "lat,lng" key both read tasks use, and trims old hourly data. That
     * time stamp is what the 15 and 30 minute age checks compare with.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, Boolean> {
        private String json;
        private WeatherEntity weather = null;

        WeatherLoadTask(String result) {
            this.json = result;
        }

        @Override
        protected Boolean doInBackground(String... args) {
            weather = AppUtils.parseWeatherEntity(json);
            if (weather != null) {
                weather.setAddressFormatted(address.getFormatted_address());
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    try {
                        String geoCode = address.getGeometry().getLocation().getLat() + ""
                                + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstants().saveWeatherData(getContext(), geoCode, weather);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ApplicationModules.getInstants().clearOldDataOfHourlyWeather(getContext());
            }
            // Always true; success is judged by whether weather was set.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // The page is updated only when parsing produced an object, but the refresh always
            // ends and location clicks are re-enabled.
            if (weather != null) {
                updateUi(weather);
            }
            swipeRefresh.setRefreshing(false);
            mainActivity.setLocationClickable(true);

        }
    }


    /**
     * Central redraw, called from the three task callbacks on the main thread: it stores the
     * weather in the shared fields, fills every text view, rebuilds both lists, sets the sun arc
     * and may start the radar. The preference save for the user's own address runs before the null
     * check.
     */
    private void updateUi(WeatherEntity weather) {
        if (userAddressFlag) {
            PreferenceHelper.saveObjectSPR(weather, "KEY_ADD_DATABASE_WEATHER", getContext());
        }

        if (weather == null) {
            return;
        }

        DebugLog.loge("updateUI");

        weatherEntity = weather;
        // A value that does not parse keeps the previous offset; for example "5.5" gives 5.5 × 3
        // 600 000 = 19 800 000 ms.
        try {
            // weather.getOffset() returns time in hours. The timezoneOffset is in milliseconds.
            timezoneOffset = (int) (Float.parseFloat(weather.getOffset()) * 3600000F);
        } catch (NumberFormatException e) {
        }
        weatherScroll.fullScroll(View.FOCUS_UP);
        adsScroll.fullScroll(View.FOCUS_UP);

        currently = weather.getCurrently();
        timezone = weather.getTimezone();

        // For the user's own address the device zone wins: its raw offset plus DST savings when
        // daylight time is active now, e.g. 3 600 000 + 3 600 000 ms for a zone one hour ahead in
        // summer. The result is saved under KEY_HOME_ADDRESS_OFFSET.
        if (userAddressFlag) {
            int deviceTimezoneOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                deviceTimezoneOffset += TimeZone.getDefault().getDSTSavings();
            }
            if (timezoneOffset != deviceTimezoneOffset) {
                timezoneOffset = deviceTimezoneOffset;
            }
            PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timezoneOffset, getContext());
        }

        // Data times are Unix seconds, hence * 1000L; the date line joins a localized weekday with
        // a long date, and the hour views use 24-hour format here whatever the setting, until
        // updateCurrentTime below overwrites the top one.
        dateView.setText(DateFormatter.formatMillisLocalized(currently.getTime() * 1000L,
                timezoneOffset, "EEE", getContext()) + " "
                + DateFormatter.formatLongDate(currently.getTime() * 1000L, timezoneOffset, getContext()));
        hourView.setText(DateFormatter.formatMillis(currently.getTime() * 1000L,
                timezoneOffset, "HH:mm"));
        currentTimeTopView.setText(DateFormatter.formatMillis(currently.getTime() * 1000L, timezoneOffset, "HH:mm"));

        String localizedSummary = AppUtils.translateSummary(currently.getSummary(), getContext());
        summaryView.setText(localizedSummary);
        summaryView.setSelected(true);

        // Both lists are replaced wholesale, and day 0 is taken as today for sunrise, sunset,
        // highs, lows and pressure.
        hourlyData = weather.getHourly().getData();
        dailyData = weather.getDaily().getData();

        todayData = dailyData.get(0);

        if (!isTimeFormat12h()) {
            String sunrise = DateFormatter.formatMillis(weather.getDaily().getData().get(0).getSunriseTime() * 1000L,
                    timezoneOffset, "HH:mm");
            String sunset = DateFormatter.formatMillis(weather.getDaily().getData().get(0).getSunsetTime() * 1000L,
                    timezoneOffset, "HH:mm");

            sunriseView.setText(sunrise);
            sunsetView.setText(sunset);
            sunriseTopView.setText(sunrise);
            sunsetTopView.setText(sunset);
        } else {
            // In 12-hour mode the top views get upper-cased text; the sunrise string also has its
            // dots removed.
            String sunrise = DateFormatter.formatMillis(weather.getDaily().getData().get(0).getSunriseTime() * 1000L,
                    timezoneOffset, "hh:mm a").replaceAll("\\.", "");
            String sunset = DateFormatter.formatMillis(weather.getDaily().getData().get(0).getSunsetTime() * 1000L,
                    timezoneOffset, "hh:mm a");

            sunriseView.setText(sunrise);
            sunsetView.setText(sunset);
            sunriseTopView.setText(sunrise.toUpperCase());
            sunsetTopView.setText(sunset.toUpperCase());
        }


        updateCurrentTime();

        if (isFahrenheit()) {
            String temperatureTypeText = "\u00B0" + getContext().getString(R.string.F);
            temperatureView.setText("" + Math.round(currently.getTemperature()));
            tempUnitSymbolView.setText(temperatureTypeText);
            minTempTopView.setText("" + Math.round(todayData.getTemperatureMin()) + "\u00B0");
            maxTempTopView.setText("" + Math.round(todayData.getTemperatureMax()) + "\u00B0");
        } else {
            String temperatureTypeText = "\u00B0" + getContext().getString(R.string.C);
            temperatureView.setText("" +
                    Math.round(AppUtils.convertTemperature(currently.getTemperature())));
            tempUnitSymbolView.setText(temperatureTypeText);
            minTempTopView.setText("" + Math.round(AppUtils.convertTemperature(todayData.getTemperatureMin())) + "\u00B0");
            maxTempTopView.setText("" + Math.round(AppUtils.convertTemperature(todayData.getTemperatureMax())) + "\u00B0");
        }

        // The wind unit defaults to 0, km/h through mphToKmh; 1 shows the raw speed labelled MPH;
        // any other value uses mphToMps. For example, a speed of 10 with unit 1 reads "10 MPH".
        int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);
        if (windUnit == 0) {
            String windSpeed = Math.round(AppUtils.mphToKmh(currently.getWindSpeed())) + " "
                    + getContext().getString(R.string.distance_km);
            windSpeedView.setText(windSpeed);
            windSpeedTopView.setText(windSpeed);
        } else if (windUnit == 1) {
            String windSpeed = Math.round(currently.getWindSpeed()) + " "
                    + getContext().getString(R.string.MPH);
            windSpeedView.setText(windSpeed);
            windSpeedTopView.setText(windSpeed);
        } else {
            String windSpeed = String.valueOf(Math.round(AppUtils.mphToMps(currently.getWindSpeed())))
                    + " " + getContext().getString(R.string.distance_mpers);
            windSpeedView.setText(windSpeed);
            windSpeedTopView.setText(windSpeed);
        }

        // Cloud cover and humidity are multiplied by 100 and rounded, e.g. 0.63 becomes 63%.
        cloudCoverView.setText((Math.round(currently.getCloudCover() * 100)) + "%");

        weatherIcon.setImageResource(AppUtils.getWeatherIcon(currently.getIcon()));

        humidityView.setText(Math.round(currently.getHumidity() * 100) + "%");
        humidityBottomView.setText(Math.round(currently.getHumidity() * 100) + "%");
        // Pressure defaults to unit 1; values other than 0..3 leave the text untouched.
        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", getContext(), 1);
        if (pressureUnit == 0) {
            pressureView.setText(AppUtils.toMmHg(todayData.getPressure()) +
                    " " + getContext().getString(R.string.mmhg_str));
        } else if (pressureUnit == 1) {
            pressureView.setText(AppUtils.pressureToHpa(todayData.getPressure()) +
                    " " + getContext().getString(R.string.hpa_str));
        } else if (pressureUnit == 2) {
            pressureView.setText(AppUtils.toAtm(todayData.getPressure()) +
                    " " + getContext().getString(R.string.atm_str));
        } else if (pressureUnit == 3) {
            pressureView.setText(AppUtils.toMbar(todayData.getPressure()) +
                    " " + getContext().getString(R.string.mbar_str));
        }

        if (isFahrenheit()) {
            feelsLikeView.setText("" + Math.round(currently.getApparentTemperature()));
            dewPointView.setText("" + Math.round(currently.getDewPoint()));
        } else {
            feelsLikeView.setText("" +
                    Math.round(AppUtils.convertTemperature(currently.getApparentTemperature())));

            dewPointView.setText("" +
                    Math.round(AppUtils.convertTemperature(currently.getDewPoint())));
        }

        // In millimetres, DecimalFormat keeps up to six decimals and drops trailing zeros, e.g.
        // 0.2540 becomes 0.254; the inch branch uses "%.4f" in the default locale, e.g. 0.01
        // becomes 0.0100, with no space before the label.
        int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", getContext(), 0);
        if (precipitationUnit == 0) {
            java.text.DecimalFormat df = new java.text.DecimalFormat("#.######");
            precipitationView.setText(df.format(AppUtils.precipitationToMm(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str));
        } else {
            precipitationView.setText(String.format("%.4f", currently.getPrecipIntensity()) + getContext().getString(R.string.inch_str));
        }

        precipProbabilityValueView.setText(Math.round(currently.getPrecipProbability() * 100) + "%");
        uvIndexView.setText(currently.getUvIndex() + "");

        // The label is looked up on every update. A snow type in any letter case picks the snow
        // label; anything else, including no type, picks the rain label, and any exception falls
        // back to a generic resource string.
        precipProbabilityView = rootView.findViewById(R.id.lbPreciProbability);
        try {
            if ((currently.getPrecipType() != null) &&
                    currently.getPrecipType().toLowerCase().equals("snow")) {
                precipProbabilityView.setText(snowChanceLabel);
            } else {
                precipProbabilityView.setText(rainChanceLabel);
            }
        } catch (Exception ex) {
            if (precipProbabilityView != null)
                precipProbabilityView.setText(R.string.precip_probability_str);
        }

        // The lists are rebuilt after the shared fields above are set, since they read dailyData,
        // hourlyData and timezoneOffset.
        setupHourlyList();
        setupDailyList();
        windView.setText(AppUtils.getWindDirection(currently.getWindBearing(), getContext()));

        AppUtils.getWindDirection(currently.getWindBearing(), getContext());


        // The precipitation icon and the page background both follow the current icon.
        precipTypeIcon.setImageResource(AppUtils.getWeatherIcon(currently.getIcon()));
        mainActivity.setBackgroundImage(WeatherIconMapper.getWidgetBackground(currently.getIcon()));


        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                swipeRefresh.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // A view keeps only one touch listener, so this one, which asks the swipe layout's parents
        // not to intercept touches, replaces the one set just above.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                swipeRefresh.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Adds another scroll listener with the same rule as bindViews: refresh is enabled only at
        // scrollY 0.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0) {
                    swipeRefresh.setEnabled(true);//enable refresh
                } else {
                    swipeRefresh.setEnabled(false);//disable refresh
                }

            }
        });

        // Share of daylight already passed, in percent
        DataDay todaySummary = dailyData.get(0);
        // Times are seconds: sunrise 21 600, sunset 64 800 and now 43 200 give a day length of 43
        // 200 and (43 200 − 21 600) × 100 / 43 200 = 50. A zero-length day yields 0 rather than
        // dividing by zero.
        int dayLength = (int) (todaySummary.getSunsetTime() - todaySummary.getSunriseTime());
        long now = weatherEntity.getCurrently().getTime();
        int spent = dayLength != 0 ? (int) ((now - todaySummary.getSunriseTime()) * 100 / dayLength) : 0;

        sunProgress.setMax(100);

        // Before sunrise the share is negative and is clamped to 0; after sunset it exceeds 100
        // and is clamped to 100.
        if (spent >= 0 && spent <= 100) {
            sunProgress.setProgress(spent);
        } else {
            if (spent > 100) {
                sunProgress.setProgress(100);
            }
            if (spent < 0) {
                sunProgress.setProgress(0);
            }

        }

        // Same gate as setUserVisibleHint: the radar starts only on the first four pages, when no
        // load is running or finished and radar is not disabled.
        if (pageIndex < 4 && !radarPageLoaded && !radarLoading) {
            try {
                if (!radarDisabled)
                    showRadarMap();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Gives the bars a fresh adapter on each call, with the same 56dp per-day minimum width as the
     * daily list on API 24 and above.
     */
    public void setDailyBars(ArrayList<BarChartItem> barChartItems) {
        BarChartAdapter barChartAdapter = new BarChartAdapter(getContext(), barChartItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartRecycler.setLayoutManager(linearLayoutManager);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(barChartAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dailyChartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * Sorting a copy keeps the caller's order, which is then plotted by index. The axis spans 5
     * below the lowest value to 2 above the highest: 12, 18 and 15 give a range of 7 to 20. An
     * empty list leaves the axis as it was.
     */
    private void setAxisRange(ArrayList<Integer> values, YAxis axis) {
        ArrayList<Integer> sortedValues = new ArrayList<>(values);
        Collections.sort(sortedValues);
        if (!sortedValues.isEmpty()) {
            axis.setAxisMaximum((float) (sortedValues.get(sortedValues.size() - 1) + 2));
            axis.setAxisMinimum(sortedValues.get(0) - 5);
        }
    }

    /**
     * Refreshes precipitation and wind from currently with the same unit preferences as updateUi;
     * in inches the raw double is appended directly to the label here.
     */
    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        if (PreferenceHelper.getIntSPR("key_precipitation_unit", getContext(), 0) == 0) {
            DecimalFormat df = new DecimalFormat("#.######");
            precipitationView.setText(df.format(AppUtils.precipitationToMm(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str));
        } else {
            precipitationView.setText(currently.getPrecipIntensity() + getContext().getString(R.string.inch_str));
        }
        int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);
        if (windUnit == 0) {
            String windSpeed = Math.round(AppUtils.mphToKmh(currently.getWindSpeed())) + " "
                    + getContext().getString(R.string.distance_km);
            windSpeedView.setText(windSpeed);
            windSpeedTopView.setText(windSpeed);
        } else if (windUnit == 1) {
            String windSpeed = Math.round(currently.getWindSpeed()) + " "
                    + getContext().getString(R.string.MPH);
            windSpeedView.setText(windSpeed);
            windSpeedTopView.setText(windSpeed);
        } else {
            String windSpeed = String.valueOf(Math.round(AppUtils.mphToMps(currently.getWindSpeed())))
                    + " " + getContext().getString(R.string.distance_mpers);
            windSpeedView.setText(windSpeed);
            windSpeedTopView.setText(windSpeed);
        }
    }

    /**
     * Only weather-request errors clear the requesting flag, re-enable location clicks and show
     * the message when it is not empty. Among those, every error code except -101 also resets the
     * background to bg1.
     */
    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        AppUtils.dismissLoading();
        swipeRefresh.setRefreshing(false);
        Log.e(HomeWeatherFragment.class.getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            networkRequester.setRequesting(false);
            mainActivity.setLocationClickable(true);
            if (errorCode != -101) {
                mainActivity.setBackgroundImage(R.drawable.bg1);
            }
            swipeRefresh.setRefreshing(false);
            if (!message.isEmpty()) {
                showToast(message);
            }
        }
        super.onError(requestType, errorCode, message);
    }

    /**
     * Day and hour cells open the full forecast or hourly screen with the same bundle keys as the
     * "more" links in onClick, but without the check that data is loaded.
     */
    @Override
    public void onIconClick(View view, boolean fromUser) {
        int id = view.getId();
        if (id == R.id.ll_day) {
            mainActivity.forecastFragment = new ForecastFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_DAY", dailyData);
            bundle.putString("KEY_TIMEZONE", timezone);
            bundle.putInt("KEY_OFFSET", timezoneOffset);
            bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
            mainActivity.forecastFragment.setArguments(bundle);
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mainActivity.addFragment(mainActivity.forecastFragment, true);
        } else if (id == R.id.ll_hour) {
            mainActivity.hourlyFragment = new HourlyFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_HOURLY", hourlyData);
            bundle.putString("KEY_TIMEZONE", timezone);
            bundle.putInt("KEY_OFFSET", timezoneOffset);
            bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
            mainActivity.hourlyFragment.setArguments(bundle);
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mainActivity.addFragment(mainActivity.hourlyFragment, true);
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean fromUser) {
        // A day row opens HourlyForecastFragment for that day, taking its start time from the
        // daily entry at the clicked position, so positions must follow the daily list order.
        // Nothing happens before weather is loaded, and failures are logged.
        if (view.getId() == R.id.rl_day_of_week) {
            try {
                if (weatherEntity != null) {
                    String formattedAddress = address.getFormatted_address();
                    double lat = address.getGeometry().getLocation().getLat();
                    double lng = address.getGeometry().getLocation().getLng();
                    long time = weatherEntity.getDaily().getData().get(position).getTime();
                    mainActivity.currentWeatherFragment = HourlyForecastFragment.newInstance(formattedAddress, timezone,
                            lat, lng, time);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.addFragment(mainActivity.currentWeatherFragment, true);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    public void onItemTouch(View view, int position) {
        int id = view.getId();
        // Touching a day or hour cell stops the pager from taking the gesture, so horizontal drags
        // scroll the list instead of switching pages.
        if (id == R.id.ll_day || id == R.id.ll_hour) {
            mainActivity.getPager().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Full lists from the last update, empty until then; the "more" links treat an empty list as
     * not loaded.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();

    /**
     * Store read used by loadWeather and pull-to-refresh: stored data younger than 15 minutes ends
     * the refresh without a request, otherwise the network is asked.
     */
    private class CachedWeatherTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private String coords;
        double lng;
        double lat;

        public CachedWeatherTask(Context context, String coords, double lng, double lat) {
            this.context = context;
            this.coords = coords;
            this.lng = lng;
            this.lat = lat;
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {

            return ApplicationModules.getInstants().getWeatherData(context, coords);

        }

        @Override
        protected void onPostExecute(WeatherEntity weather) {

            // Cached data younger than 15 minutes is used as is
            if (weather != null && (System.currentTimeMillis() - weather.getUpdatedTime()) < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: "
                        + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                // Fresh stored data is drawn only when nothing is shown yet; a refresh over shown
                // data just stops the spinner.
                if (weatherEntity == null) {
                    updateUi(weather);
                }
                swipeRefresh.setRefreshing(false);
                mainActivity.setLocationClickable(true);
            } else {
                // With a connection, a loading message is shown and a request is made whose reply
                // reaches onSuccess or onError; without one, the default background and a toast
                // are shown.
                if (AppUtils.isNetworkAvailable(context)) {
                    AppUtils.showMessage(context, context.getString(R.string.alert_loading_data));
                    networkRequester.requestWeatherThrottled15Min(lat, lng, 0L);
                } else {
                    mainActivity.setBackgroundImage(R.drawable.bg1);
                    swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }

            }

        }
    }

    /**
     * Last started store read; loadWeather cancels it before starting another.
     */
    CachedWeatherTask cachedWeatherTask;

    /**
     * First store read when an address is set. Missing data, or data older than 30 minutes, goes
     * on to loadWeather, which reads the store again under the tighter 15 minute limit and then
     * asks the network; data up to 30 minutes old is drawn here directly.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, WeatherEntity> {


        private String coords;

        public WeatherFetchTask(Context context, String coords) {
            this.coords = coords;
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {

            // Reads through the fragment's own getContext(), with the same "lat,lng" key that
            // WeatherLoadTask saves under.
            return ApplicationModules.getInstants().getWeatherData(getContext(), coords);

        }

        @Override
        protected void onPostExecute(WeatherEntity weather) {
            if (weather != null) {
                // The background is set from the stored icon before the age check, so it applies
                // even when the data is then reloaded.
                mainActivity.setBackgroundImage(WeatherIconMapper.getWidgetBackground(weather.getCurrently().getIcon()));
                // Stored data older than 30 minutes is reloaded
                if ((System.currentTimeMillis() - weather.getUpdatedTime()) > 1800000) {
                    loadWeather();
                } else {
                    updateUi(weather);
                }
            } else {
                loadWeather();
            }
        }
    }
}
