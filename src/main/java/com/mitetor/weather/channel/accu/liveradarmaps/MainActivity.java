/*
 * Runs the weather home screen: a splash countdown that may show an app-open interstitial, a pager
 * of saved addresses whose ad entry is always kept last, a navigation drawer, and the location,
 * lock-screen, notification and ad work around them. onCreate registers five receivers, which
 * onDestroy unregisters. It starts location detection and ad loading, and it posts the pager build
 * so that it runs after onCreate returns. The splash path always ends in onInterstitialDone, which
 * repeats the location bootstrap and schedules follow-up prompts. Location results arrive either
 * as a LocationService broadcast or through onRequestSucceeded/onRequestFailed. Both paths reload
 * the address list, append the ad entry through mergeAdAddress, and then rebuild or refresh the
 * pager.
 */
package com.mitetor.weather.channel.accu.liveradarmaps;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.chanel.lib.FeedbackMailer;
import com.chanel.lib.RateDialogActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.activities.BaseActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.activities.MyLocationActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.activities.radar.RadarActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.adapter.LocationPagerAdapter;
import com.mitetor.weather.channel.accu.liveradarmaps.custom.CustomViewPager;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.Preference;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.fragments.ForecastFragment;
import com.mitetor.weather.channel.accu.liveradarmaps.fragments.HomeWeatherFragment;
import com.mitetor.weather.channel.accu.liveradarmaps.fragments.HourlyFragment;
import com.mitetor.weather.channel.accu.liveradarmaps.fragments.HourlyForecastFragment;
import com.mitetor.weather.channel.accu.liveradarmaps.fragments.NavigationDrawerFragment;
import com.mitetor.weather.channel.accu.liveradarmaps.models.LocationNetwork;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Geometry;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Location;
import com.mitetor.weather.channel.accu.liveradarmaps.network.BaseApplication;
import com.mitetor.weather.channel.accu.liveradarmaps.network.LocationDetector;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestType;
import com.mitetor.weather.channel.accu.liveradarmaps.news.DailyNewsPrefs;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.service.LocationService;
import com.mitetor.weather.channel.accu.liveradarmaps.service.NotificationService;
import com.mitetor.weather.channel.accu.liveradarmaps.service.ServiceLockScreen;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AdLoader;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.ConfigManager;
import com.mitetor.weather.channel.accu.liveradarmaps.util.CountryTracker;
import com.mitetor.weather.channel.accu.liveradarmaps.util.StatusBarUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.AdConfig;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.CirclePageIndicator;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.DrawerSettingsListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.SafeClickListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.customview.PageChangeListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lib.rate.RateHelper;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationCallbacks, ActivityCompat.OnRequestPermissionsResultCallback, DrawerSettingsListener {
    /**
     * Set to true at the end of onCreate and back to false in onStop. onStart and onResume do not
     * set it again.
     */
    public static boolean isActive = false;
    /**
     * Assigned to the running activity near the end of onCreate.
     */
    public static MainActivity instance;
    /**
     * Static so that other classes can reach the drawer fragment. It is looked up in initViews,
     * and the null checks in lockReceiver and updateBackground cover calls made before that.
     */
    public static NavigationDrawerFragment navigationFragment;
    /**
     * The minimum time the splash view stays up while waiting for the open-app ad. The full
     * countdown in startSplashCountdown adds 5000 ms outside debug builds.
     */
    private static int splashDelayMs = 2000;
    /**
     * Holds whether the network was available at launch, as reported by
     * AppUtils.isNetworkAvailable. It gates ad loading, the onCreate location bootstrap, and the
     * choice in reloadAddresses between showing the network dialog and looking up a location.
     */
    private boolean networkAtLaunch = false;
    public ForecastFragment forecastFragment;
    private LinearLayout lockLayout;
    private CustomViewPager pager;
    private LocationPagerAdapter pagerAdapter;
    private CirclePageIndicator pageIndicator;
    private LinearLayout locationLayout;
    private LinearLayout titleLayout;
    private RelativeLayout optionLayout;
    /**
     * The list is shared by reference with LocationPagerAdapter and PageChangeListener. Every
     * reload clears it and refills it in place, then calls mergeAdAddress, so those holders see
     * the new contents with the ad entry last.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private ImageView backgroundView;
    private ImageView locationButton;
    private ImageView giftButton;
    private TextView titleView;
    private ImageView lockButton;
    private TextView lockTextView;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private AlertDialog networkDialog;
    private boolean lockScreenEnabled = false;
    private boolean firstLaunchSettings = false;
    private MaterialDialog newsPermissionDialog;
    public HourlyForecastFragment currentWeatherFragment;
    public HourlyFragment hourlyFragment;
    private View splashView;
    private CountDownTimer splashTimer;
    FrameLayout loadingView;
    /**
     * Set by the location button. When the next location result leaves two or more entries, the
     * pager jumps to item 1. onRequestSucceeded, a permission denial and the low-accuracy dialog's
     * cancel all clear it; addressReceiver reads it but leaves it set.
     */
    private boolean userRequestedLocation = false;
    /**
     * Written from localeReceiver and read in onRestoreInstanceState, where a true value restarts
     * the activity.
     */
    public volatile boolean localeChanged = false;
    /**
     * Cleared first thing in onDestroy. The IP-lookup callbacks check it so that results arriving
     * after destruction change nothing.
     */
    public volatile boolean alive = true;
    /**
     * Used only by scheduleExit and feedbackWaitRunnable. The runnable sets it to null once it
     * finishes the activity.
     */
    private Handler handler = new Handler();
    private ConnectivityManager connectivityManager;
    /**
     * Read from the launching intent in initViews. While it is true, each completed address load
     * selects widgetLocation in the pager. A tap on the location button clears it so the pager no
     * longer jumps back to the widget's place.
     */
    private boolean hasWidget;
    private String widgetLocation;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    /**
     * Each retry counter counts failed loads of its ad from 0 to 2. Each retry uses the next ad
     * unit string, and the counter resets to 0 after the third failure or any success.
     */
    private int bannerMainRetries = 0;
    private int bannerPageRetries = 0;
    private int bannerDialogRetries = 0;
    private LocationDetector ipLocationRequester;
    private int openAppRetries = 0;

    int giftAdRetries;

    /**
     * Marks the last time the current page was reloaded on resume. A value of 0 means it has not
     * been initialised yet; onResume sets it on the first pass.
     */
    private long lastResumeTime = 0L;
    Handler marqueeHandler;

    private PageChangeListener pageChangeListener;

    private InterstitialAd openAppAd;

    private InterstitialAd mainInterstitialAd;

    /**
     * Counts the back-stack pops that found the main interstitial loaded.
     * showInterstitialAdIfReady shows the ad only when this count is 0 or a multiple of 3.
     */
    private int interstitialShowCount = 0;

    /**
     * startMarquee posts this runnable 3 s after a title change. It switches the title from an end
     * ellipsis to a scrolling marquee; a repeat limit of -1 makes the marquee repeat indefinitely.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            MainActivity.this.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            MainActivity.this.titleView.setMarqueeRepeatLimit(-1);
            MainActivity.this.titleView.setSingleLine(true);
            MainActivity.this.titleView.setFocusable(true);
        }
    };
    private AlertDialog exitDialog;
    /**
     * Polls every 100 ms until FeedbackMailer reports done. It then resets that flag, removes
     * itself, and finishes the activity. scheduleExit starts it after the rate dialog is shown.
     */
    private Runnable feedbackWaitRunnable = new Runnable() {
        @Override
        public void run() {
            if (FeedbackMailer.isDone()) {
                FeedbackMailer.setDone(false);
                handler.removeCallbacks(feedbackWaitRunnable);
                feedbackWaitRunnable = null;
                handler = null;
                finish();
                return;
            }
            handler.postDelayed(this, 100);
        }
    };
    private boolean currentLocationEnabled;
    /**
     * Handles the location broadcast. It reloads the stored address list, rebuilds the pager on
     * first use or calls pagerAdapter.notifyDataSetChanged() afterwards, and moves to item 1 when the user asked for
     * their location and a real address plus the ad entry exist.
     */
    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress dialog shown by the location button or by the return from location
            // settings is closed here, whatever the result.
            dismissProgress();
            ApplicationModules.getInstants();
            List<Address> addressList = ApplicationModules.getAddressList(context);
            addresses.clear();
            addresses.addAll(addressList);
            mergeAdAddress(addresses);
            if (pagerAdapter == null) {
                setupPager();
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            if (pager != null && addresses.size() >= 2 && userRequestedLocation) {
                pager.setCurrentItem(1);
            }
            // Refreshes the visible page, which the changed list has built again, whether the jump
            // above happened or the user was already there.
            pagerAdapter.updateFragment(pager.getCurrentItem());
        }
    };
    /**
     * Only records the locale change. The restart happens later, in onRestoreInstanceState.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };
    /**
     * Set when connectivity changes while the activity is not visible. onResume then runs
     * refreshLocation, which clears it once the network is available.
     */
    boolean pendingLocationRefresh = false;
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Registering for CONNECTIVITY_ACTION immediately delivers the current sticky
            // broadcast. Returning here means only real changes after registration are acted on.
            if (isInitialStickyBroadcast()) {
                return;
            }
            boolean isNetworkOn = false;
            try {
                // If the check throws, isNetworkOn stays false and the network-lost branch runs.
                isNetworkOn = AppUtils.isNetworkAvailable(MainActivity.this);
            } catch (Exception e) {
            }
            try {
                // While the activity is in the background, the work is deferred to onResume
                // through pendingLocationRefresh instead of showing dialogs or toasts.
                if (!BaseApplication.isInForeground()) {
                    pendingLocationRefresh = true;
                    return;
                }
                if (isNetworkOn) {
                    pendingLocationRefresh = false;
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }
                    boolean enabled = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    // With no current address stored and current location enabled, a fresh IP
                    // lookup is needed. Otherwise the stored list is enough to rebuild the pager
                    // through updateAddresses.
                    if (ApplicationModules.getCurrentAddress(getContext()) == null && enabled) {
                        requestLocationByIp(true);
                    } else {
                        ArrayList<Address> addresses = new ArrayList<Address>(ApplicationModules.getAddressList(getContext()));
                        updateAddresses(addresses);
                    }
                } else {
                    dismissProgress();
                    Toast.makeText(getContext(), getContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Keeps the home lock icon in step with the KEY_LOCK_SCREEN preference whenever the unlock
     * broadcast arrives. It also calls the drawer fragment's onResume.
     */
    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean lockScreenEnabled = preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
            if (lockScreenEnabled) {
                lockButton.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockButton.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationFragment != null)
                navigationFragment.onResume();
        }
    };
    /**
     * The system sends ACTION_TIME_TICK once a minute, and only to receivers registered at runtime
     * like this one. Each tick is forwarded to AdConfig.timeTicker.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Time Refresh
            AdConfig.timeTicker.onTimeTick();
        }
    };
    /**
     * openAppAdPending is only cleared in onAdOpened. closeAdPending is set just before
     * showSplashAd shows the open-app ad; onAdClosed continues startup only while it is set and
     * clears it, so startup continues once.
     */
    private volatile boolean openAppAdPending = false;
    private volatile boolean closeAdPending = false;
    /**
     * When true, showSplashAd skips the open-app ad and goes straight to onInterstitialDone.
     */
    public volatile boolean adsBlocked = false;
    /**
     * Set by openSettingsIfRequested when the launching intent carries OPEN_APP_SETTINGS. It is
     * read 200 ms later to trigger handleBackNavigation.
     */
    public boolean openSettingsRequested = false;

    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the framework restores no saved state,
        // such as fragments, into this instance.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        splashView = findViewById(R.id.rl_splash);
        splashView.setVisibility(View.VISIBLE);
        loadingView = findViewById(R.id.progress_loading);
        networkAtLaunch = AppUtils.isNetworkAvailable(MainActivity.this);
        // The open-app ad load is posted with no delay, so it runs after onCreate returns. It runs
        // only when the network was available at launch.
        if (BuildFlags.isBannerEnabled && !BuildFlags.isDebugMode) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (networkAtLaunch)
                        loadOpenAppAd(getString(R.string.interstitial_open_app_retry_0));
                }
            }, 0);
        }

        // The countdown starts before the views are set up. Its ticks watch openAppAd, which
        // loadOpenAppAd assigns.
        startSplashCountdown();

        try {
            // On API 21 and above, the status bar is made transparent and the main view is padded
            // by the status bar height so that content starts below it.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                LinearLayout mainView = findViewById(R.id.main_view);
                mainView.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        UtilsLib.preventCrashError(MainActivity.this);

        ipLocationRequester = new LocationDetector(this);
        // KEY_FIRT_SETTINGS decides whether the GPS settings dialog appears on this launch. When
        // it does, the flag is cleared both here and in preferences, so later launches with GPS
        // off go straight to startLocationService.
        firstLaunchSettings = preferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // These five registrations are matched one for one by the unregisterReceiver calls in
        // onDestroy; any new receiver needs both. Callbacks run on the main thread after onCreate
        // returns, so the views from initViews already exist.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(addressReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        registerReceiver(lockReceiver, new IntentFilter("com.mitetor.weather.channel.accu.liveradarmaps.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Location bootstrap: request permission if it is missing; otherwise show the GPS dialog
        // once or start LocationService. onInterstitialDone runs the same sequence again after the
        // splash.
        if (networkAtLaunch) {
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                if (!isGpsEnabled() && firstLaunchSettings) {
                    firstLaunchSettings = false;
                    preferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationService();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        }
        updateLockService();
        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // initViews also posts the first reloadAddresses/setupPager pass, so the pager is filled
        // after this method finishes.
        initViews();

        clearOldWeatherData();

        // Posted for the same reason as the open-app ad: loading starts after onCreate returns,
        // and only with network at launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (networkAtLaunch)
                    loadAds();
            }
        }, 0);
        isActive = true;
    }

    /**
     * Loads the main banner, the exit-dialog banner, the page banner, the gift interstitial and
     * the main interstitial in that order. Each loader repeats its own flag and network checks.
     */
    private void loadAds() {
        if (BuildFlags.isBannerEnabled && UtilsLib.isNetworkConnect(getContext())) {
            new Thread(() -> {
                loadMainBannerAd(getString(R.string.banner_id_main_retry_0));
                loadDialogBannerAd(getString(R.string.banner_medium_ad_dialog_retry_0));
                loadPageBannerAd(getString(R.string.banner_medium_ad_page_retry_0));
                loadGiftAd(getString(R.string.interstitial_gift_retry0));
                loadInterstitialAd();
            }).run();
        }
    }

    /**
     * A CountDownTimer ticking every 100 ms decides when the splash ends. It ends at once if no
     * open-app ad is pending, as soon as the ad is loaded and the activity is visible, or at the
     * deadline in onFinish. Outside debug the deadline is 2000 + 5000 = 7000 ms.
     */
    private void startSplashCountdown() {
        splashView.setVisibility(View.VISIBLE);
        final long totalTime = splashDelayMs + (BuildFlags.isDebugMode ? 0 : 5000);
        splashTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onFinish() {
                showSplashAd();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // A null openAppAd means no ad is being waited for, either because loading was
                // skipped or because all retries failed. The timer is cancelled so showSplashAd
                // runs exactly once for this path.
                if (openAppAd == null || (openAppAd != null && openAppAd.isLoaded() && BaseApplication.isInForeground())) {
                    splashTimer.cancel();
                    showSplashAd();
                } else {
                    // While still waiting, the splash artwork is hidden after splashDelayMs. For
                    // example, at millisUntilFinished = 4900 the elapsed time is 7000 − 4900 =
                    // 2100 ≥ 2000, so the view goes away and loadingView remains.
                    if ((totalTime - millisUntilFinished) >= splashDelayMs)
                        splashView.setVisibility(View.GONE);
                }
            }
        };
        splashTimer.start();
    }

    /**
     * Either shows the loaded open-app ad, leaving onAdClosed to call onInterstitialDone, or calls
     * onInterstitialDone directly. Every splash exit therefore reaches the startup continuation
     * once.
     */
    private void showSplashAd() {
        if (!adsBlocked && openAppAd != null && openAppAd.isLoaded()) {
            closeAdPending = true;
            openAppAd.show();
        } else {
            onInterstitialDone();
            loadingView.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // alive is cleared before anything else, so IP-lookup callbacks that arrive during
        // teardown are ignored.
        alive = false;
        unregisterReceiver(addressReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // A failed network request must not leave the blocking progress dialog on screen.
        dismissProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with BaseApplication.setInForeground at the end of onResume. connectivityReceiver
        // and onResume read BaseApplication.isInForeground to tell foreground from background.
        BaseApplication.setInBackground();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {

            // On a grant, this checks GPS and either asks for it or starts LocationService,
            // clearing the first-launch GPS flag when the dialog is shown. On a denial, it falls
            // back to an IP-based lookup with a progress dialog.
            case 1004: {

                boolean permissionGranted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (permissionGranted) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        preferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    userRequestedLocation = false;
                    requestLocationByIp(true);
                }
                break;
            }

            // Only a denial is acted on, with a toast; a grant needs nothing further here.
            case 1010: {
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    UtilsLib.showToast(MainActivity.this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        // The restore callback is overridden without calling super. When the locale changed, the
        // activity relaunches itself in a cleared task so that resources load in the new language.
        if (localeChanged) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lastResumeTime == 0) {
            lastResumeTime = System.currentTimeMillis();
        }
        // This check runs before setInForeground is called at the end. It therefore sees the state
        // left by the last pause and is true only when returning from the background.
        if (!BaseApplication.isInForeground()) {
            if (pendingLocationRefresh) {
                refreshLocation();
            }
            long elapsed = System.currentTimeMillis() - lastResumeTime;
            // The current page is reloaded at most once a minute. For example, returning 90 s
            // after the last reload gives elapsed = 90000 > 60000, so the page reloads and the
            // timestamp resets; returning after 30 s does nothing.
            if (elapsed > 1000 * 60) {
                if (pagerAdapter != null) {
                    lastResumeTime = System.currentTimeMillis();
                    pagerAdapter.refreshFragment(pager.getCurrentItem());
                }
            }
        }
        BaseApplication.setInForeground();
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // Runs on every start. FLAG_CANCEL_CURRENT in scheduleNotification replaces the
            // earlier alarm intent instead of adding another.
            scheduleNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Clears the fragment-shown flag so the next visible session starts from the pager state.
        AppUtils.setFragmentShown(MainActivity.this, false);
        isActive = false;
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes handled here are 115 (Wi-Fi settings from openWifiSettings), 110
        // (MyLocationActivity), 116 (location settings), 1102 and 1002 (overlay-permission
        // rechecks) and 888 (RadarActivity from openRadar). Several blocks can run for one call
        // because they are separate ifs.
        boolean currentLocEnable = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
        if (requestCode == 115) {
            Address currentAddress = ApplicationModules.getCurrentAddress(MainActivity.this);
            // Returning from Wi-Fi settings with a network available closes the network dialog. It
            // then either refreshes the current page or starts a location lookup.
            if (AppUtils.isNetworkAvailable(MainActivity.this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                if (RuntimePermissions.checkAccessLocationPermission(MainActivity.this.getContext()) && currentLocEnable
                        && !isGpsEnabled() && firstLaunchSettings) {
                    showGpsSettingsDialog();
                }
                // This parses as (address has geometry) || !currentLocEnable. The page simply
                // refreshes when a located current address exists or current location is off.
                // Otherwise the lookup uses the device provider when possible and IP when not.
                if (currentAddress != null && currentAddress.getGeometry() != null || !currentLocEnable) {
                    if (pagerAdapter != null) {
                        pagerAdapter.updateFragment(pager.getCurrentItem());
                    }
                } else if (AppUtils.isLocationEnabled(MainActivity.this.getContext()) && RuntimePermissions.checkAccessLocationPermission(MainActivity.this.getContext())) {
                    startLocationService();
                } else {
                    requestLocationByIp(true);
                }
            } else {
                showNetworkDialog();
            }
        }
        if (resultCode == RESULT_OK && requestCode == 110) {
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                refreshAddresses();
                // The indicator is hidden while setupPager swaps in a new adapter and shown again
                // afterwards, so it is redrawn for the new page count.
                if (pageIndicator != null) {
                    pageIndicator.setVisibility(View.GONE);
                }
                setupPager();
                if (pageIndicator != null) {
                    pageIndicator.setVisibility(View.VISIBLE);
                }
                AppUtils.refreshWidgets(MainActivity.this);
            }
            // A formatted address returned by the location screen is selected through
            // selectAddressByName, which matches names without regard to case.
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddressByName(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }
        if (requestCode == 116) {
            // After the location settings screen, a device lookup with a progress dialog runs only
            // if GPS was actually turned on. Otherwise the IP lookup is used.
            if (isGpsEnabled()) {
                showProgress(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                requestLocationByIp(true);
            }
        }
        if (requestCode == 1102) {
            // Without overlay permission, the lock stays off and the listener is told so. With it,
            // lock mode is saved, the icon and listener are updated, a toast is shown, and
            // ServiceLockScreen starts.
            if (!AppUtils.canDrawOverlays(MainActivity.this)) {
                lockListener.onLockChanged(false, "LOCK_HOME");
            } else {
                preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, MainActivity.this.getContext());
                lockButton.setImageResource(R.drawable.ic_lock_home);
                lockListener.onLockChanged(true, "LOCK_HOME");

                Toast.makeText(MainActivity.this.getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockService();
            }
        }
        // The radar screen returns an address name that the pager should show. It may also report
        // an edited address list, which is reloaded first so the name can be found.
        if (resultCode == RESULT_OK && requestCode == 888 && data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                refreshAddresses();
                setupPager();
                AppUtils.refreshWidgets(MainActivity.this);
            }
            String address = data.getExtras().getString("ADDRESS_NAME");
            selectAddressByName(address);
        }

        if (requestCode == 1002) {
            // The daily news feature is enabled only if overlay permission is present after the
            // settings screen returns.
            if (AppUtils.canDrawOverlays(MainActivity.this)) {
                DailyNewsPrefs.setWeatherNewsEnabled(MainActivity.this, true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back key handling. When getBackStackEntryCount() is positive, it pops and restores the pager, options and
     * possibly an interstitial; reaching the last level also restores the title, menu icon,
     * location button and drawer unlock. Otherwise it closes an open drawer. Otherwise it ends
     * with the rate dialog, the exit dialog or finish.
     */
    public void onBack() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                showInterstitialAdIfReady();
                AppUtils.setFragmentShown(MainActivity.this, false);
                // The home-screen chrome is restored only when the count read before the pop was 1
                // or less, which means the last pushed screen is going away.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setPageBackground(false);
                    setTitleText(titleText);
                    setToolbarIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButton();

                    optionLayout.setVisibility(View.VISIBLE);
                    setTitleUnclickable(false);
                    if (pagerAdapter == null || pager == null) {
                        return;
                    }
                    pagerAdapter.notifyPageSelected(pager.getCurrentItem());
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                // For the first two launches, as counted by RateDialogActivity, RateHelper may
                // show the rate dialog. If it does, feedbackWaitRunnable finishes the activity once
                // FeedbackMailer reports done.
                if (!shouldShowRate(this, 2)) {
                    if (RateHelper.showRateDialog(this, 2, -1, 5, -1)) {
                        scheduleExit();
                        return;
                    }
                }

                // The exit dialog is skipped once its "never show again" box was ticked, which
                // stores EXIT_APP_SEL = true.
                if (!getSharedPreferences("com.mitetor.weather.channel.accu.liveradarmaps.EXIT_APP_PREF", 0)
                        .getBoolean("EXIT_APP_SEL", false)) {
                    exitApp();
                    return;
                }
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showInterstitialAdIfReady() {
        // Nothing is counted unless banners are enabled and the ad is loaded. Among counted calls
        // the ad shows on counts 0, 3, 6, …; for example, the second and third ready pops show
        // nothing.
        if (!BuildFlags.isBannerEnabled || mainInterstitialAd == null || !mainInterstitialAd.isLoaded()) {
            return;
        }
        if (interstitialShowCount == 0 || interstitialShowCount % 3 == 0) {
            mainInterstitialAd.show();
        }
        interstitialShowCount++;
    }

    private void scheduleExit() {
        // Starts the 100 ms polling loop in feedbackWaitRunnable, which finishes the activity when
        // feedback is done.
        handler.postDelayed(feedbackWaitRunnable, 100);
    }

    private void updateLocationButton() {

        titleLayout.setEnabled(true);
        // The location button is shown only while the current-location feature is enabled in
        // preferences.
        if (preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationButton.setEnabled(true);
            locationButton.setVisibility(View.VISIBLE);
        } else {

            locationButton.setVisibility(View.GONE);
        }
    }

    /**
     * First-load path, run from the posted runnable in initViews before setupPager. It fills the
     * list from storage, then either shows the network dialog (no network at launch) or starts an
     * IP lookup when current location is on but has no coordinates yet.
     */
    private void reloadAddresses() {

        List<Address> addressList = ApplicationModules.getAddressList(getContext());
        addresses.clear();
        addresses.addAll(addressList);
        mergeAdAddress(addresses);
        currentLocationEnabled = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        if (!networkAtLaunch) {

            showNetworkDialog();
        } else {

            if (currentLocationEnabled) {

                Address currentAddress = ApplicationModules.getCurrentAddress(getContext());

                if (currentAddress == null || currentAddress.getGeometry() == null) {

                    requestLocationByIp(true);
                }
            }
        }
    }

    /**
     * Used after the address list was edited elsewhere. If the first entry is the current-location
     * entry without geometry, an IP lookup fills it in, and the location button follows the
     * preference.
     */
    private void refreshAddresses() {

        List<Address> addressList = ApplicationModules.getAddressList(getContext());
        addresses.clear();
        addresses.addAll(addressList);
        mergeAdAddress(addresses);
        if (!addresses.isEmpty() && addresses.get(0).isCurrentAddress) {
            if (addresses.get(0).getGeometry() == null) {
                requestLocationByIp(true);
            }
        }
        if (preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext())) {
            locationButton.setVisibility(View.VISIBLE);
        } else {
            locationButton.setVisibility(View.GONE);
        }
    }

    /**
     * A non-dismissable dialog that sends the user to location settings, with the return handled
     * under 116. Cancelling falls back to an IP lookup if the user pressed the location button;
     * otherwise LocationService is queued anyway.
     */
    private void showGpsSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 116);
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (userRequestedLocation) {
                    requestLocationByIp(true);
                } else {
                    LocationService.enqueueWork(MainActivity.this, new Intent(MainActivity.this, LocationService.class));
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void disableAutoChangeBg() {
        // Turning auto background off stores false and lets updateBackground switch to the solid
        // colour and matching icon.
        preferenceHelper.saveBooleanSPR("key_auto_change_bg", false, MainActivity.this);
        updateBackground();
    }

    /**
     * Shown by startLocationService when GPS is on but the location mode is not high accuracy.
     * Cancel drops the user request and the progress dialog; Settings opens location settings with
     * the 116 return path.
     */
    private void showLowAccuracyDialog() {
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
            builder.content(R.string.lbl_alert_gps_low_accuracy_mode);
            builder.cancelable(false);
            builder.negativeText(R.string.button_cancel);
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    userRequestedLocation = false;
                    dismissProgress();
                }
            });
            builder.positiveText(R.string.settings);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 116);
                }
            });
            builder.build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The exit confirmation shows the preloaded AdConfig.exitDialogBanner inside its custom view.
     * Yes closes the dialog and finishes 150 ms later; No only cancels it.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit_app_2, null);
        LinearLayout adBannerView = dialogView.findViewById(R.id.ll_ads_container_exit);
        AdLoader.attachBanner(adBannerView, AdConfig.exitDialogBanner);

        CheckBox neverShowAgain = dialogView.findViewById(R.id.cb_never_show_again);
        neverShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = getSharedPreferences("com.mitetor.weather.channel.accu.liveradarmaps.EXIT_APP_PREF", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("EXIT_APP_SEL", isChecked);
                editor.apply();
            }
        });
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                exitDialog.dismiss();
                finishAfterDelay();
            }
        });
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        exitDialog = builder.create();
        exitDialog.show();
    }

    private void finishAfterDelay() {
        // The 150 ms delay lets the dialog dismiss before the activity finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150);
    }

    /**
     * Asks before turning off lock-screen mode. Turn off clears the preference, resets the icon,
     * notifies lockListener and stops ServiceLockScreen; Keep changes nothing.
     */
    private void showLockScreenOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, MainActivity.this.getContext());
                        lockButton.setImageResource(R.drawable.ic_unlock_home);
                        lockListener.onLockChanged(false, "LOCK_HOME");
                        stopLockService();
                    }
                });
        builder.setNegativeButton(getString(R.string.txt_keep),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The dialog is kept in networkDialog so that a restored connection or a return from Wi-Fi
     * settings can dismiss it. Settings opens Wi-Fi settings only when there is no connection.
     */
    private void showNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettings();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Fallback when the IP lookup fails: the pager is built from the address list stored in
     * Preference. Any exception is swallowed, leaving the pager as it was.
     */
    private void loadSavedAddresses() {
        try {
            dismissProgress();
            ArrayList<Address> savedAddresses = Preference.getAddressList(this);
            // A null stored list keeps whatever addresses are already loaded; the ad entry is
            // still merged in.
            if (savedAddresses != null) {
                addresses.clear();
                addresses.addAll(savedAddresses);
            }
            mergeAdAddress(addresses);
            setupPager();
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new adapter and page-change listener over the shared addresses list on every call,
     * so callers rebuild the whole pager whenever the list changes.
     */
    private void setupPager() {
        try {
            pagerAdapter = new LocationPagerAdapter(getSupportFragmentManager(), addresses);
            pager.setAdapter(pagerAdapter);
            // Up to four pages on each side of the current one stay alive, which keeps
            // neighbouring location pages ready while swiping.
            pager.setOffscreenPageLimit(4);
            pageIndicator.setViewPager(pager);
            final float density = getResources().getDisplayMetrics().density;
            // The radius is 5 dp converted to pixels; for example, density 3.0 gives a 15 px dot.
            pageIndicator.setRadius(5 * density);
            pageChangeListener = new PageChangeListener(pager, pagerAdapter, addresses);
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            // With the ad entry always present, a size of two or more means at least one real
            // address. The pager then opens at item 1, the position selectAddressByName uses for
            // list index 0.
            if (addresses.size() >= 2) {
                pager.setCurrentItem(1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up all views and wires their listeners. The first address load and pager build are
     * posted so they run after onCreate finishes, and the widget's address is selected when the
     * app was opened from a widget.
     */
    private void initViews() {

        boolean currentLocEnable = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        pager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicatorHome);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadAddresses();
                setupPager();
                if (hasWidget) {
                    selectAddressByName(widgetLocation);
                }
            }
        }, 0);
        locationLayout = findViewById(R.id.llLocation);
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        final View drawerView = findViewById(R.id.navigation_drawer);
        optionLayout = findViewById(R.id.rl_option_home);
        titleLayout = findViewById(R.id.llTitleToolbar);
        backgroundView = findViewById(R.id.ivHome);
        locationButton = findViewById(R.id.ivLocation);
        giftButton = findViewById(R.id.iv_gift_home);
        lockButton = findViewById(R.id.iv_lock_home);
        lockLayout = findViewById(R.id.ll_lock_home);
        lockTextView = findViewById(R.id.tv_lock_home);
        lockTextView.setSelected(true);
        lockTextView.setHorizontalFadingEdgeEnabled(false);
        toolbar = findViewById(R.id.toolbar);
        autoChangeBgView = findViewById(R.id.auto_change_bg);
        // Sets the auto-background icon from the preference before any page exists; pagerAdapter
        // is still null here, so no page is touched.
        updateBackground();
        autoChangeBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key defaults to true, so auto background starts on until the user taps this
                // toggle.
                if (preferenceHelper.getBooleanSPR("key_auto_change_bg", MainActivity.this, true)) {
                    disableAutoChangeBg();
                } else {
                    preferenceHelper.saveBooleanSPR("key_auto_change_bg", true, MainActivity.this);
                    updateBackground();
                }

            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleView = toolbar.findViewById(R.id.tvTitle);
        // The title starts with the advertisement label until a page supplies a real title through
        // setTitleText.
        titleView.setText(getString(R.string.txt_advertisement));
        titleView.setSelected(true);
        giftButton.setVisibility(View.GONE);
        navigationFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationFragment.setWeatherListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        // The drawer is 80% of the screen width; for example, 1080 px wide gives (1080 × 8) / 10 =
        // 864 px.
        drawerView.getLayoutParams().width = (screenWidth * 8) / 10;
        if (currentLocEnable) {
            locationButton.setVisibility(View.VISIBLE);
        } else {
            locationButton.setVisibility(View.GONE);
        }

        // Set up the drawer.
        navigationFragment.setUp(
                R.id.navigation_drawer,
                drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The two single-view callbacks make the pager non-clickable while the drawer is open and
        // clickable again when it closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                pager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                pager.setClickable(true);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar button shares the back-stack and drawer logic in
                // handleBackNavigation, but with nothing to pop it toggles the drawer instead of
                // exiting.
                handleBackNavigation();
            }
        });
        titleLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    return;
                }
                if (AppUtils.isNetworkAvailable(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    // Opening the address list locks the drawer closed. The lock is released when
                    // the address list returns its result (110).
                    MainActivity.this.startActivityForResult(intent, 110);
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkDialog();
                }
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual location request overrides the widget's address. It also marks the
                // request as user-initiated so the pager jumps to the located page when the result
                // arrives.
                hasWidget = false;
                userRequestedLocation = true;
                if (AppUtils.isNetworkAvailable(MainActivity.this)) {
                    if (RuntimePermissions.checkAccessLocationPermission(MainActivity.this.getContext())) {
                        if (isGpsEnabled()) {
                            showProgress(getString(R.string.alert_detecting_data));
                            startLocationService();
                        } else {

                            showGpsSettingsDialog();
                        }
                    } else {
                        RuntimePermissions.requestLocationPermission(MainActivity.this.getContext());
                    }
                } else {
                    showNetworkDialog();
                }
            }
        });
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getContext())) {
                    showGiftAd();
                } else {
                    openWifiSettings();
                }
            }
        });
        // The lock entry is hidden on the home screen, but its listener stays attached.
        lockLayout.setVisibility(View.GONE);
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockScreenEnabled = preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
                AdConfig.isLockScreenShowing = false;
                // Turning lock mode on needs overlay permission. Without it, the permission screen
                // is opened instead and nothing is saved yet.
                if (!lockScreenEnabled) {
                    if (AppUtils.canDrawOverlays(MainActivity.this)) {
                        preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, MainActivity.this.getContext());
                        lockButton.setImageResource(R.drawable.ic_lock_home);
                        lockListener.onLockChanged(true, "LOCK_HOME");

                        Toast.makeText(MainActivity.this.getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                        startLockService();
                    } else {
                        AppUtils.requestOverlayPermission(MainActivity.this);
                    }
                } else {
                    // Show dialog turn off lock screen
                    showLockScreenOffDialog();
                }
            }
        });
    }

    /**
     * Opens RadarActivity (result 888) for the address behind the current pager item. Both the ad
     * entry, which is the last index, and ad-view entries map to the first address, and an address
     * without coordinates gets 0,0. Any failure is logged and no screen opens.
     */
    public void openRadar() {
        if (pagerAdapter != null) {
            try {
                int currentItem = pagerAdapter.getRealPosition(pager.getCurrentItem());
                // An empty list is refilled from storage before indexing, so the lookup below sees
                // real data.
                if (addresses != null && addresses.size() == 0) {
                    addresses.clear();
                    addresses.addAll(ApplicationModules.getAddressList(getContext()));
                    mergeAdAddress(addresses);
                }
                Address address = addresses.get(currentItem);
                String formattedName = "";
                try {
                    formattedName = addresses.get(currentItem).getFormatted_address();
                    // mergeAdAddress keeps the ad entry at the last index. For example, with
                    // [Home, Work, Ad] an index of 2 opens the radar for Home.
                    if (currentItem == addresses.size() - 1) {
                        address = addresses.get(0);
                        formattedName = addresses.get(0).getFormatted_address();
                    } else if (address.isAdView()) {
                        if (addresses.size() >= 2) {
                            address = addresses.get(0);
                            formattedName = addresses.get(0).getFormatted_address();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (address == null || (address != null && address.getGeometry() == null)
                        || address.getGeometry().getLocation() == null) {
                    if (address == null) {
                        address = new Address();
                    }
                    Location location = new Location(0.0, 0.0);
                    Geometry geometry = new Geometry(location);
                    address.setGeometry(geometry);
                }
                Intent intent = new Intent(getContext(), RadarActivity.class);
                intent.putExtra("ADDRESS_NAME", formattedName);
                intent.putExtra("ADDRESS_LAT", address.getGeometry().getLocation().getLat());
                intent.putExtra("ADDRESS_LNG", address.getGeometry().getLocation().getLng());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 888);

            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    private void loadGiftAd(final String adsId) {
        // The gift button stays hidden until onAdLoaded reports a ready ad.
        giftButton.setVisibility(View.GONE);
        if (!BuildFlags.isBannerEnabled || !UtilsLib.isNetworkConnect(getContext()))
            return;

        // PreferenceHelper limits how often the gift ad may appear, based on the time saved in
        // onAdOpened.
        if (!PreferenceHelper.canShowAdsGift(getContext())) {
            DebugLog.loge("RETURN when previous show Gift less than 2 minutes");
            return;
        }

        AdConfig.giftInterstitial = AdLoader.createInterstitial(getContext(), adsId, new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadInterstitialGift: " + giftAdRetries + "\n---");
                // Retry example: the first failure sets the count to 1 and loads retry1; the
                // second sets it to 2 and loads retry2; a third failure clears the ad, resets the
                // count and keeps the button hidden.
                if (giftAdRetries < 2) {
                    giftAdRetries++;
                    if (giftAdRetries == 1) {
                        loadGiftAd(getString(R.string.interstitial_gift_retry1));
                    } else if (giftAdRetries == 2) {
                        loadGiftAd(getString(R.string.interstitial_gift_retry2));
                    }
                } else {
                    AdConfig.giftInterstitial = null;
                    giftAdRetries = 0;
                    giftButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                giftButton.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Recording the show time here feeds the canShowAdsGift check on the next load.
                PreferenceHelper.saveTimeShowAdsGift(MainActivity.this.getContext(), System.currentTimeMillis());
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public synchronized void onLeaveScreen() {
        onBack();
    }

    /**
     * The toolbar-button counterpart of onBack. When getBackStackEntryCount() is positive it pops, restores the
     * pager and background, and sets the back or menu icon depending on whether more levels
     * remain. Otherwise an open drawer is closed, and a closed one gets drawerLayout.openDrawer.
     */
    public void handleBackNavigation() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                backgroundView.setBackgroundResource(backgroundResId);
                AppUtils.setFragmentShown(MainActivity.this, false);
                // More than one entry before the pop means another pushed screen is still showing,
                // so the back arrow stays; otherwise the home chrome is restored.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setToolbarIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setPageBackground(false);
                    setToolbarIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButton();
                    setTitleText(titleText);

                    setTitleUnclickable(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showGiftAd() {
        if (!BuildFlags.isBannerEnabled || !UtilsLib.isNetworkConnect(getContext()))
            return;
        // The gift ad shows only when already loaded. The button hides afterwards until the next
        // loadGiftAd succeeds.
        if (AdConfig.giftInterstitial != null && AdConfig.giftInterstitial.isLoaded()) {
            AdConfig.giftInterstitial.show();
            giftButton.setVisibility(View.GONE);
        }
    }

    /**
     * The LocationService job is always queued and the method always returns true. The
     * low-accuracy dialog is only an extra prompt when GPS is on but the location mode is not high
     * accuracy.
     */
    public boolean startLocationService() {
        if (!isLocationModeOn() && isGpsEnabled()) {
            showLowAccuracyDialog();
        }
        LocationService.enqueueWork(MainActivity.this, new Intent(MainActivity.this, LocationService.class));
        return true;
    }

    public boolean openWifiSettings() {
        // When a connection already exists, nothing opens and false is returned. Otherwise Wi-Fi
        // settings open under request code 115, which onActivityResult handles.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return false;
        }
        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 115);
        return true;
    }

    public void openMyLocation() {
        Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
        MainActivity.this.startActivityForResult(intent, 110);
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        // As with the title click, the drawer stays locked closed until the address list returns.
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    public ViewPager getPager() {
        return pager;
    }


    private ImageView autoChangeBgView;

    /**
     * Syncs the auto-background icon and page background with the preference. With it on, the
     * current HomeWeatherFragment page is asked to update its background; with it off, the solid
     * blue colour is applied. The drawer's toggle is reset either way.
     */
    public void updateBackground() {
        if (autoChangeBgView != null) {
            if (preferenceHelper.getBooleanSPR("key_auto_change_bg", MainActivity.this, true)) {
                autoChangeBgView.setImageResource(R.drawable.ic_auto_change_bg);
                // Only the page at the current pager position is updated, and only if it is a
                // HomeWeatherFragment; other pages keep their state.
                if (pagerAdapter != null && pagerAdapter.getItem(pager.getCurrentItem()) instanceof HomeWeatherFragment) {
                    try {
                        ((HomeWeatherFragment) pagerAdapter.getItem(pager.getCurrentItem())).updateBackgroundIcon();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                autoChangeBgView.setImageResource(R.drawable.ic_auto_change_bg_on);
                AppUtils.setBackgroundColor(MainActivity.this, R.color.blue_background_2, backgroundView);
            }
        }
        if (navigationFragment != null) {
            navigationFragment.resetAutoBackgroundToggle();
        }
    }

    public void scheduleNotification() {
        if (preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", MainActivity.this)) {
            Intent alarmIntent = new Intent(MainActivity.this, NotificationService.class);
            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
            // service. Repeated calls therefore leave a single repeating alarm, firing first now
            // and then every half hour.
            PendingIntent pending = PendingIntent.getService(MainActivity.this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            Calendar cal = Calendar.getInstance();
            manager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                    AlarmManager.INTERVAL_HALF_HOUR, pending);
            // The service is also started directly, so the notification appears without waiting
            // for the first alarm.
            startService(new Intent(MainActivity.this, NotificationService.class));
        }
    }

    public void exitApp() {
        showExitDialog();
    }

    public int getBackgroundResource() {
        return backgroundResId;
    }

    public TextView getLockText() {
        return lockTextView;
    }

    public void openSettingsIfRequested() {
        // After 200 ms, a launch that asked for settings runs handleBackNavigation; with nothing
        // on the back stack this toggles the drawer.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openSettingsRequested = true;
        }
        new Handler().postDelayed(() -> {
            if (openSettingsRequested) {
                handleBackNavigation();
            }
        }, 200);
    }

    public void startMarquee() {

        // The title shows an end ellipsis first. marqueeRunnable switches it to scrolling 3 s
        // later.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (marqueeHandler == null) {
            marqueeHandler = new Handler();
        }

        // Removing the pending runnable first restarts the 3 s delay on each title change instead
        // of stacking runs.
        marqueeHandler.removeCallbacks(marqueeRunnable);
        marqueeHandler.postDelayed(marqueeRunnable, 3000);
    }

    /**
     * Starts the IP-based location lookup through LocationDetector. Its CURRENT_LOCATION_IP
     * outcome is handled in onRequestSucceeded or onRequestFailed.
     */
    private void requestLocationByIp(boolean isShowDialog) {

        // An ongoing lookup is not duplicated, and without a network nothing starts, so no
        // progress dialog is left waiting.
        if (ipLocationRequester.isLocating())
            return;
        if (AppUtils.isNetworkAvailable(MainActivity.this)) {
            DebugLog.loge("requestLocationIP");
            if (isShowDialog) {
                showProgress(getString(R.string.alert_detecting_data));
            }
            ipLocationRequester.detectLocation(getContext());
        }
    }

    public void setLocationClickable(boolean enable) {
        locationLayout.setClickable(enable);
        titleLayout.setClickable(enable);
    }

    /**
     * Holds the last image resource given to setBackgroundImage or setBackgroundResource. 0 means
     * none, and setPageBackground then uses bg1.
     */
    private int backgroundResId;

    public void setBackgroundImage(int backgroundId) {
        // When auto background is off, the page's image is ignored, the solid colour stays, and
        // backgroundResId is not updated.
        if (preferenceHelper.getBooleanSPR("key_auto_change_bg", this, true)) {
            backgroundResId = backgroundId;
            backgroundView.setImageResource(backgroundId);
        } else {
            AppUtils.setBackgroundColor(MainActivity.this, R.color.blue_background_2, backgroundView);
        }

    }

    @Override
    public void onDrawerItemSelected(int type) {
        // Option 0 opens the address list (result 110) when online and shows the network dialog
        // when offline. Option 1 jumps to pager item 1, the first real address.
        switch (type) {
            case 0:
                if (AppUtils.isNetworkAvailable(MainActivity.this)) {
                    startActivityForResult(new Intent(MainActivity.this, MyLocationActivity.class), 110);
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    NavigationDrawerFragment.drawerLayout
                            .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkDialog();
                }
                break;
            case 1:
                pager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Set by setLockListener and notified on every lock-mode change made in this activity.
     */
    private DrawerSettingsListener lockListener;

    public void setLockListener(DrawerSettingsListener listener) {
        lockListener = listener;
    }

    @Override
    public void onLockChanged(boolean locked, String type) {
        // Only the home icon is updated here; the preference is written by whoever changed the
        // lock mode.
        if (locked) {
            lockButton.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockButton.setImageResource(R.drawable.ic_unlock_home);
        }

    }

    public void updateAddresses(ArrayList<Address> addressList) {
        // The merge runs before the null check. With a null argument the ad entry goes into a
        // local list that is discarded, and nothing else changes.
        mergeAdAddress(addressList);
        if (addressList != null) {
            addresses.clear();
            addresses.addAll(addressList);
            setupPager();
            if (hasWidget) {
                selectAddressByName(widgetLocation);
            }
        }
    }

    public void setTitleUnclickable(boolean unclickable) {
        // True makes the title and location areas non-clickable, and false, as passed after the
        // back stack unwinds, makes them clickable again.
        if (unclickable) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackgroundResource(int resId) {
        backgroundResId = resId;
        if (preferenceHelper.getBooleanSPR("key_auto_change_bg", MainActivity.this, true)) {
            backgroundView.setBackgroundResource(resId);
            locationButton.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            optionLayout.setVisibility(View.GONE);
        } else {
            AppUtils.setBackgroundColor(MainActivity.this, R.color.blue_background_2, backgroundView);
        }

    }

    public void setTitleText(String title) {
        // The title is remembered in titleText so that unwinding the back stack can restore it.
        titleView.setText(title);
        startMarquee();
        titleText = title;
    }

    private String titleText;

    /**
     * Pager positions here are list index + 1. For example, a name matching index 0 selects item
     * 1. Matching ignores case, and no match leaves the pager where it is.
     */
    private void selectAddressByName(String name) {
        try {
            if (pager == null) {
                return;
            }
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).getFormatted_address().equalsIgnoreCase(name)) {
                    pager.setCurrentItem(i + 1);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On KitKat and above this is true only in high-accuracy mode; a missing setting leaves mode
     * at 0, which is LOCATION_MODE_OFF, so it returns false. Earlier versions count any allowed
     * provider.
     */
    public boolean isLocationModeOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = 0;
            try {
                mode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return (mode != Settings.Secure.LOCATION_MODE_OFF) && (mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        } else {
            String locationProviders = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location being on does not count.
        boolean enable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        DebugLog.loge("Location enable:  " + enable);
        return enable;
    }

    public void setToolbarIcon(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * Selects the page background: bg_search_location while searching, otherwise the stored
     * backgroundResId, or bg1 when none was set.
     */
    public void setPageBackground(boolean searching) {
        if (!searching) {
            if (backgroundResId != 0) {
                backgroundView.setBackgroundResource(backgroundResId);
            } else {
                backgroundView.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            backgroundView.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    @Override
    public void onRequestFailed(RequestType requestType, int error, String errorInfo) {
        super.onRequestFailed(requestType, error, errorInfo);

        // Only IP-lookup failures are handled, and only while the activity is alive. If no located
        // address was saved under KEY_OBJECT_ADDRESS, the stored address list is shown and the
        // error text is toasted.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            if (alive) {
                dismissProgress();
                Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
                }.getType(), getContext());
                if (address == null || address.getGeometry() == null) {
                    loadSavedAddresses();
                    UtilsLib.showToast(MainActivity.this, errorInfo);
                }
            }
        }
    }


    /**
     * Prompts for overlay permission for daily news. It returns early when news is off, permission
     * is already granted, or the dialog is already up. On an app launch after two or more cancels,
     * news is turned off instead of asking again.
     */
    public void showNewsPermissionDialog(boolean isAppLaunch) {
        if (!DailyNewsPrefs.isWeatherNewsEnabled(getContext())) {
            return;
        }
        if (AppUtils.canDrawOverlays(MainActivity.this)) {
            return;
        }

        if (newsPermissionDialog != null && newsPermissionDialog.isShowing()) {
            return;
        }

        if (isOverlayPermissionRequested() && isAppLaunch) {
            DailyNewsPrefs.setWeatherNewsEnabled(getContext(), false);
            return;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title(R.string.lbl_today_weather_news);
        builder.content(R.string.lbl_description_today_weather_news_permission);
        builder.negativeText(R.string.button_cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Each cancel raises the count that isOverlayPermissionRequested compares with 2.
                increaseOverlayCancelCount();
            }
        });
        builder.positiveText(R.string.lbl_grant);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                RuntimePermissions.requestOverlayPermission(MainActivity.this);

            }
        });
        newsPermissionDialog = builder.build();
        newsPermissionDialog.show();
    }

    private void increaseOverlayCancelCount() {
        int count = SharedPreference.getInt(MainActivity.this, "com.mitetor.weather.channel.accu.liveradarmapsCOUNT_CANCEL_OVERLAY_PERMISSION", 0) + 1;
        SharedPreference.setInt(MainActivity.this, "com.mitetor.weather.channel.accu.liveradarmapsCOUNT_CANCEL_OVERLAY_PERMISSION", count);
    }

    private boolean isOverlayPermissionRequested() {
        // True after two or more cancels of the news permission dialog.
        return SharedPreference.getInt(MainActivity.this, "com.mitetor.weather.channel.accu.liveradarmapsCOUNT_CANCEL_OVERLAY_PERMISSION", 0) >= 2;
    }

    @Override
    public void onRequestSucceeded(RequestType requestType, String response, String extra) {
        // For a CURRENT_LOCATION_IP response while alive, the result is stored as the current
        // address, the weather flag is marked, and the pager is reloaded with the same jump rules
        // as addressReceiver. The widget address is selected and the country recorded. Any
        // exception is swallowed.
        super.onRequestSucceeded(requestType, response, extra);
        try {
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
                if (alive) {
                    // A response without "country_code" saves no address; it only closes the
                    // progress dialog.
                    if (response.contains("country_code")) {
                        locationButton.setVisibility(View.VISIBLE);
                        LocationNetwork ipLocation = parseLocationNetwork(response);
                        Address address = ApplicationModules.getCurrentAddress(getContext());
                        if (address == null) {
                            address = new Address();
                        }
                        try {
                            // The address name is "city,country"; for example, a city of Paris and
                            // country of France gives "Paris,France". If reading the parsed result
                            // throws, the catch saves the address with the current-location label
                            // when it has no name.
                            address.setFormatted_address(ipLocation.getCity() + "," + ipLocation.getCountry());
                            address.setGeometry(new Geometry(new Location(ipLocation.getLatitude(), ipLocation.getLongitude())));
                            PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getContext());
                        } catch (Exception e) {
                            if (address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) {
                                address.setFormatted_address(getString(R.string.txt_current_location));
                            }
                            PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getContext());
                        }
                        // Marks the current-location weather as needing an update, so the
                        // refreshed page fetches data for the new coordinates.
                        PreferenceHelper.saveKeyWeatherDataCurAllChange(getContext(), ApplicationModules.IS_NEED_UPDATE_CURRENT);
                        List<Address> list = ApplicationModules.getAddressList(getContext());
                        addresses.clear();
                        addresses.addAll(list);
                        mergeAdAddress(addresses);
                        dismissProgress();
                        if (pagerAdapter == null) {
                            setupPager();
                        } else {
                            pagerAdapter.notifyDataSetChanged();
                        }
                        // Unlike addressReceiver, this path clears userRequestedLocation after the
                        // jump, so later results do not move the pager again.
                        if (pager != null && addresses.size() >= 2 && userRequestedLocation) {
                            userRequestedLocation = false;
                            pager.setCurrentItem(1);
                        }
                        pagerAdapter.updateFragment(pager.getCurrentItem());
                        if (hasWidget) {
                            selectAddressByName(widgetLocation);
                        }
                        CountryTracker.ensureLocalCities(MainActivity.this, ipLocation.getCountry());
                    } else {
                        dismissProgress();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gson first parses the body into a generic JsonObject, then maps it onto LocationNetwork.
     * Malformed JSON returns null after printing the stack trace.
     */
    private LocationNetwork parseLocationNetwork(String responseBody) {
        try {
            Gson gson = new Gson();
            JsonObject object = gson.fromJson(responseBody, JsonObject.class);
            return gson.fromJson(object, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * The deferred half of connectivityReceiver, run from onResume. It uses the same rules: when
     * online, dismiss the network dialog and look up by IP or rebuild from storage; when offline,
     * just close the progress dialog and keep the flag set.
     */
    private void refreshLocation() {
        boolean isNetworkOn = false;
        try {
            isNetworkOn = AppUtils.isNetworkAvailable(MainActivity.this);
        } catch (Exception e) {

        }
        if (isNetworkOn) {
            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
            boolean enabled = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
            if (ApplicationModules.getCurrentAddress(getContext()) == null && enabled) {
                requestLocationByIp(true);
            } else {
                ArrayList<Address> addresses = new ArrayList<Address>(ApplicationModules.getAddressList(getContext()));
                updateAddresses(addresses);
            }
            pendingLocationRefresh = false;
        } else {
            dismissProgress();
        }
    }

    private void dismissProgress() {
        try {
            // The reference is cleared after dismissing, so showProgress always builds a fresh
            // dialog and at most one is ever tracked.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void clearOldWeatherData() {
        //Clear old weather
        new Handler().postDelayed(() -> {
            ApplicationModules.getInstants().clearOldDataOfHourlyWeather(getContext());
        }, 0);
    }

    private void showProgress(String message) {
        try {
            // Any existing dialog is closed first, so repeated requests never stack two blocking
            // dialogs.
            dismissProgress();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFragment(Fragment fragment, boolean addToBackStack) {
        try {
            // Builds a transaction with beginTransaction() that targets fragment_container. addToBackStack(null) is added
            // only when addToBackStack is true, and any exception drops the request silently.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * True once the launch count stored by RateDialogActivity is strictly greater than
     * totalLaunchTimes. For example, with 2, the third launch is the first that returns true.
     */
    public static boolean shouldShowRate(Context context, int totalLaunchTimes) {
        return (context.getApplicationContext().getSharedPreferences(
                RateDialogActivity.PREF_NAME, Context.MODE_PRIVATE)
                .getInt(RateDialogActivity.KEY_LAUNCH_TIMES, 0)
                > totalLaunchTimes);
    }

    /**
     * Keeps exactly one ad entry at the end of the list. The first existing ad entry is moved to
     * the end, for example [A, Ad, B] becomes [A, B, Ad]; with none, a new one labelled
     * txt_advertisement is appended, so [A, B] becomes [A, B, Ad].
     */
    private void mergeAdAddress(ArrayList<Address> addressList) {
        try {
            if (addressList == null) {
                addressList = new ArrayList<>();
            }
            int pos = -1;
            Address adEntry = null;
            for (int i = 0; i < addressList.size(); i++) {
                Address addr = addressList.get(i);
                if (addr.isAdView()) {
                    pos = i;
                    adEntry = addr;
                    break;
                }
            }
            if (adEntry != null) {
                addressList.remove(pos);
                addressList.add(adEntry);
            } else {
                addressList.add(new Address(getString(R.string.txt_advertisement), true));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void onProPrompt() {
    }

    /**
     * Loads the medium banner for pages, with the same three-unit retry scheme as
     * loadMainBannerAd. The banner is hidden and detached from its parent before each retry, and
     * shown again on success.
     */
    private void loadPageBannerAd(final String adsId) {
        if (!BuildFlags.isBannerEnabled || !UtilsLib.isNetworkConnect(getContext()))
            return;
        AdConfig.pageBanner = AdLoader.createMediumBanner(getContext(), adsId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AdConfig.pageBanner != null) {
                    AdConfig.pageBanner.setVisibility(View.GONE);
                }
                DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAdsPage: " + bannerPageRetries + "\n---");
                if (bannerPageRetries < 2) {
                    if (AdConfig.pageBanner != null && AdConfig.pageBanner.getParent() != null) {
                        ((ViewGroup) AdConfig.pageBanner.getParent()).removeView(AdConfig.pageBanner);
                    }
                    bannerPageRetries++;
                    if (bannerPageRetries == 1) {
                        loadPageBannerAd(getString(R.string.banner_medium_ad_page_retry_1));
                    } else if (bannerPageRetries == 2) {
                        loadPageBannerAd(getString(R.string.banner_medium_ad_page_retry_2));
                    }
                } else {
                    bannerPageRetries = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerPageRetries = 0;
                if (AdConfig.pageBanner != null) {
                    AdConfig.pageBanner.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadOpenAppAd(final String adsId) {
        if (!BuildFlags.isBannerEnabled || !UtilsLib.isNetworkConnect(getContext()))
            return;

        // PreferenceHelper limits how often the open-app ad may appear, using the time saved in
        // onAdOpened. When the load is skipped, openAppAd stays null and the splash ends on its
        // first tick.
        if (!PreferenceHelper.canShowAdsOPA(getContext())) {
            DebugLog.loge("RETURN when previous show OPA less than 10 minutes");
            return;
        }
        openAppAd = AdLoader.createInterstitial(getContext(), adsId, new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Only a close that follows showSplashAd's show continues startup. The flag is
                // cleared first, so onInterstitialDone runs once.
                if (MainActivity.this.closeAdPending) {
                    closeAdPending = false;
                    loadingView.setVisibility(View.GONE);
                    onInterstitialDone();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadInterstitialOPA: " + openAppRetries + "\n---");
                if (openAppRetries < 2) {
                    openAppRetries++;
                    if (openAppRetries == 1) {
                        loadOpenAppAd(getString(R.string.interstitial_open_app_retry_1));
                    } else if (openAppRetries == 2) {
                        loadOpenAppAd(getString(R.string.interstitial_open_app_retry_2));
                    }
                } else {
                    // After the third failure, openAppAd is cleared so the splash timer treats the
                    // ad as absent and ends the splash on its next tick.
                    openAppAd = null;
                    openAppRetries = 0;
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                PreferenceHelper.saveTimeShowAdsOPA(MainActivity.this.getContext(), System.currentTimeMillis());
                if (openAppAdPending) {
                    openAppAdPending = false;
                }
            }
        });
    }


    /**
     * Unlike the other loaders, this one does not check the network before loading. The first
     * attempt is made even offline, and failures then go through the retry chain.
     */
    private void loadMainBannerAd(final String adsId) {
        if (!BuildFlags.isBannerEnabled)
            return;
        AdConfig.mainBanner = AdLoader.createBanner(getContext(), adsId, new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AdConfig.mainBanner != null) {
                    AdConfig.mainBanner.setVisibility(View.GONE);
                }
                DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAds: " + bannerMainRetries + "\n---");
                // Retry example: failures one and two move to retry_1 and retry_2 after detaching
                // the failed view. A third failure just resets the counter, and the last banner
                // view stays hidden.
                if (bannerMainRetries < 2) {
                    if (AdConfig.mainBanner != null && AdConfig.mainBanner.getParent() != null) {
                        ((ViewGroup) AdConfig.mainBanner.getParent()).removeView(AdConfig.mainBanner);
                    }
                    bannerMainRetries++;
                    if (bannerMainRetries == 1) {
                        loadMainBannerAd(getString(R.string.banner_id_main_retry_1));
                    } else if (bannerMainRetries == 2) {
                        loadMainBannerAd(getString(R.string.banner_id_main_retry_2));
                    }
                } else {
                    bannerMainRetries = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerMainRetries = 0;
                if (AdConfig.mainBanner != null) {
                    AdConfig.mainBanner.setVisibility(View.VISIBLE);
                }
                // Once the main banner is ready, the hourly, forecast and current-weather
                // fragments that are already attached are told to place it or adjust to it.
                refreshFragments();
            }
        });
    }

    private void refreshFragments() {
        if (hourlyFragment != null) {
            hourlyFragment.onBannerLoaded();
        }
        if (forecastFragment != null) {
            forecastFragment.onBannerLoaded();
        }
        if (currentWeatherFragment != null) {
            currentWeatherFragment.setBannerBackground();
        }
    }

    /**
     * Loads the medium banner for the exit dialog, which showExitDialog inserts into its layout.
     * It uses the same retry, hide and detach rules as the page banner.
     */
    private void loadDialogBannerAd(final String adsId) {
        if (!BuildFlags.isBannerEnabled || !UtilsLib.isNetworkConnect(getContext()))
            return;
        AdConfig.exitDialogBanner = AdLoader.createMediumBanner(getContext(), adsId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AdConfig.exitDialogBanner != null) {
                    AdConfig.exitDialogBanner.setVisibility(View.GONE);
                }
                DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerDialogQuitApp: " + bannerDialogRetries + "\n---");
                if (bannerDialogRetries < 2) {
                    if (AdConfig.exitDialogBanner != null && AdConfig.exitDialogBanner.getParent() != null) {
                        ((ViewGroup) AdConfig.exitDialogBanner.getParent()).removeView(AdConfig.exitDialogBanner);
                    }
                    bannerDialogRetries++;
                    if (bannerDialogRetries == 1) {
                        loadDialogBannerAd(getString(R.string.banner_medium_ad_dialog_retry_1));
                    } else if (bannerDialogRetries == 2) {
                        loadDialogBannerAd(getString(R.string.banner_medium_ad_dialog_retry_2));
                    }
                } else {
                    bannerDialogRetries = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerDialogRetries = 0;
                if (AdConfig.exitDialogBanner != null) {
                    AdConfig.exitDialogBanner.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void loadInterstitialAd() {
        if (!BuildFlags.isBannerEnabled || !UtilsLib.isNetworkConnect(getContext()))
            return;

        mainInterstitialAd = new InterstitialAd(MainActivity.this);
        // BuildFlags.isPremium selects the interstitial_test_id unit; otherwise the full-screen
        // unit is used.
        if (BuildFlags.isPremium) {
            mainInterstitialAd.setAdUnitId(MainActivity.this.getString(R.string.interstitial_test_id));
        } else {
            mainInterstitialAd.setAdUnitId(MainActivity.this.getString(R.string.interstitial_full_screen));
        }
        mainInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested as soon as one closes, so showInterstitialAdIfReady finds
                // a loaded ad on a later pop.
                try {
                    // Load next ad
                    mainInterstitialAd.loadAd(AdLoader.REQUEST);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        mainInterstitialAd.loadAd(AdLoader.REQUEST);
    }

    /**
     * Startup continues here after the splash, whether an ad was shown or not. It repeats the
     * location bootstrap when online, syncs the lock service, checks for a settings request in the
     * intent, and schedules the pro prompt outside debug builds.
     */
    private void onInterstitialDone() {
        if (AppUtils.isNetworkAvailable(MainActivity.this)) {
            if (RuntimePermissions.checkAccessLocationPermission(MainActivity.this.getContext())) {
                if (!isGpsEnabled() && firstLaunchSettings) {
                    firstLaunchSettings = false;
                    preferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, MainActivity.this.getContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationService();
                }
            } else {
                RuntimePermissions.requestLocationPermission(MainActivity.this.getContext());
            }
        }
        updateLockService();
        openSettingsIfRequested();

        if (!BuildFlags.isDebugMode)
            scheduleProPrompt();
    }

    private void scheduleProPrompt() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Counts launches toward the pro prompt unless it has been turned off. The prompt
                // fires at count 3, then the count jumps to 5, so the following prompts fall on
                // multiples of 5: the next is at 10, then 15, and so on.
                boolean isDisable = SharedPreference.getBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", false);
                if (!isDisable) {
                    int numb = SharedPreference.getInt(getContext(), "GET_PRO_APP_VERSION", 0) + 1;
                    SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", numb);
                    // The stored count starts at 0 and only grows here, so numb is at least 1
                    // unless a negative value was stored.
                    if (numb > 0 && (numb == 3 || numb % 5 == 0)) {
                        if (numb == 3) {
                            SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", 5);
                        }
                        onProPrompt();
                    }
                }
            }
        }, 500);
    }

    private void updateLockService() {
        // Starts or stops ServiceLockScreen to match KEY_LOCK_SCREEN, as the settings or the
        // toggles left it.
        if (preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockService();
        } else {
            stopLockService();
        }
    }

    private void stopLockService() {
        Intent service = new Intent(this,
                ServiceLockScreen.class);
        stopService(service);
    }

    private void startLockService() {
        Intent service = new Intent(this,
                ServiceLockScreen.class);
        startService(service);
        // The phone-state permission is requested with the lock service only when it is missing.
        if (!ConfigManager.getInstance().hasPhoneStatePermission(getContext())) {
            ConfigManager.getInstance().requestPhoneStatePermission(getContext());
        }
    }
}
