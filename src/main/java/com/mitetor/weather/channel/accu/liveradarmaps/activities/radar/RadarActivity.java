/*
 * Shows a radar map web page in a WebView, centred on the coordinates passed in the intent, with a
 * weather overlay chosen from a drop menu and a banner ad below it. onCreate reads the saved radar
 * type and the intent extras, then builds the presenter, which reports the address and settings
 * back through the RadarView methods, and then loads the page. Later overlay, unit and position
 * changes are sent to the already loaded page as javascript: URLs instead of reloading it. A
 * progress overlay hides the WebView from each page start until that page finishes or a 90-second
 * timeout fires.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mitetor.weather.channel.accu.liveradarmaps.BuildFlags;
import com.mitetor.weather.channel.accu.liveradarmaps.activities.radar.dropmenu.RadarDropMenu;
import com.mitetor.weather.channel.accu.liveradarmaps.base.BaseActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.AppSettings;
import com.mitetor.weather.channel.accu.liveradarmaps.models.radar.RadarType;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.radartypes.WeatherParamUnits;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AdLoader;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.AdConfig;
import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements RadarView {

    LinearLayout btnBackRadar;

    TextView tvAddressRadar;

    TextView tvTypeRadar;

    ImageView ivDropMenu;

    ImageView ivCloseRadar;

    LinearLayout btnDropMenuRadar;

    LinearLayout viewTitleRadar;

    WebView webViewRadar;

    ProgressBar progressBar;

    TextView tvProgress;

    RelativeLayout rlProgress;

    ImageView btnRadarReload;

    ImageView btnRadarGift;

    FrameLayout frDropMenuRadar;

    RelativeLayout rlContentRadar;

    LinearLayout llAdsRadar;

    private Context context;
    private RadarPresenter presenter;
    private String addressName;
    private RadarDropMenu dropMenu;
    /**
     * True while the drop menu is showing. toggleDropMenu flips it and onRadarTypeSelected clears
     * it, so it must stay in step with the views that showDropMenu and hideDropMenu change.
     */
    private boolean dropMenuOpen = false;

    private Handler handler;
    /**
     * Cleared by onPageStarted and set by the first onPageFinished after it, so the overlay is
     * hidden once per page load.
     */
    private boolean pageLoaded = false;

    /**
     * These stay 0 unless the intent carries ADDRESS_NAME. moveMapTo overwrites them, so the
     * reload button returns to the last position it was given.
     */
    private double lat = 0, lng = 0;
    /**
     * Overwritten in onCreate from the saved preference and again by each menu selection;
     * moveMapTo reapplies whatever value it holds.
     */
    private String radarType = WeatherParamUnits.defaultParam;

    // Gives up on the page if it has not finished loading in time
    Runnable loadTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs through handler on the main thread 90 seconds after a page start, and shows the
            // WebView with whatever had loaded by then.
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
                webViewRadar.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_radar);
        // Fills every view field through RadarActivity_ViewBinding, so it must come before any of
        // those fields is read below.
        ButterKnife.bind(this);

        context = this;
        AppUtils.initRadarSettings(context);
        // This has to be read before setupWebView, because the overlay type goes into the page
        // URL.
        radarType = PreferenceHelper.getRadarType(context);

        // Must run before the presenter is built and before setupWebView, since both use
        // addressName, lat and lng.
        readIntentExtras();
        presenter = new RadarPresenter(context, addressName, lat, lng);
        presenter.setView(this);
        // start calls applySettings and showAddress on this activity before it returns.
        presenter.start();

        initDialog();
        setupWebView();

        tvTypeRadar.setText(WeatherParamUnits.getParamTitle(context, radarType));
    }

    /**
     * The try block swallows any failure so that super.onDestroy always runs. The shared banner
     * is released, since it was built on this screen.
     */
    @Override
    protected void onDestroy() {
        try {
            webViewRadar.stopLoading();
            presenter.detachView();
            AdConfig.bannerView = null;
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    void onBack() {
        onBackPressed();
    }

    void onReload() {
        // Re-centres the loaded page on the stored coordinates and reapplies the overlay, without
        // reloading the page.
        moveMapTo(lat, lng);
    }

    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    void onShowGift() {
    }

    public void initDialog() {
        btnRadarGift.setVisibility(View.GONE);
        // Starts the banner chain with the first of three ad unit IDs.
        loadBannerAd(getString(R.string.banner_radar_retry_0));
    }

    /**
     * Counts failed banner loads in the current chain, from 0 to 2. It goes back to 0 on a load or
     * after the third failure.
     */
    int adsRetryCount = 0;

    private void loadBannerAd(final String adsId) {
        if (!BuildFlags.isBannerEnabled)
            return;

        // Each call replaces the shared static banner. The listener reads that static field, so it
        // always acts on the newest banner.
        AdConfig.bannerView = AdLoader.createBanner(asContext(), adsId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AdConfig.bannerView != null) {
                    AdConfig.bannerView.setVisibility(View.GONE);
                }
                DebugLog.loge("" +
                        "\n---" +
                        "\nadsId: " + adsId +
                        "\ntryToReloadBannerAdsradar: " + adsRetryCount +
                        "\n---");
                // Trace: first failure, count 0 to 1, load retry_1; second failure, 1 to 2, load
                // retry_2; third failure, count 2 is not below 2, so it resets and nothing more
                // loads.
                if (adsRetryCount < 2) {
                    // The failed banner is detached from its parent so that it does not stay in
                    // the layout beside the next one.
                    if (AdConfig.bannerView != null && AdConfig.bannerView.getParent() != null) {
                        ((ViewGroup) AdConfig.bannerView.getParent()).removeView(AdConfig.bannerView);
                    }
                    adsRetryCount++;

                    if (adsRetryCount == 1) {
                        loadBannerAd(getString(R.string.banner_radar_retry_1));

                    } else if (adsRetryCount == 2) {
                        loadBannerAd(getString(R.string.banner_radar_retry_2));
                    }
                } else {
                    adsRetryCount = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adsRetryCount = 0;
                if (AdConfig.bannerView != null) {
                    AdConfig.bannerView.setVisibility(View.VISIBLE);
                }
                // The banner is added to the ad strip only after it has loaded, so a failed load
                // never shows in the layout.
                AdLoader.attachBanner(llAdsRadar, AdConfig.bannerView);
            }
        });
    }

    private void toggleDropMenu() {
        // Network is checked only when opening the menu; closing it always works.
        if (!dropMenuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }

        dropMenuOpen = !dropMenuOpen;
        if (dropMenuOpen) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            return;
        }

        if (extras.containsKey("ADDRESS_NAME")) {
            addressName = getIntent().getStringExtra("ADDRESS_NAME");
            // Both coordinates default to 0 when their keys are absent. They are read only when
            // ADDRESS_NAME is present.
            lat = getIntent().getDoubleExtra("ADDRESS_LAT", 0);
            lng = getIntent().getDoubleExtra("ADDRESS_LNG", 0);
        }
    }

    private void startLoadTimeout() {
        if (handler == null)
            handler = new Handler();

        // Removing the runnable first leaves at most one pending timeout; 90000 ms is 90 seconds.
        handler.removeCallbacks(loadTimeoutRunnable);
        handler.postDelayed(loadTimeoutRunnable, 90000);
    }

    private void hideDropMenu() {
        // Dropping the old menu view here lets showDropMenu add a fresh RadarDropMenu each time it
        // opens.
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);

        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);

        if (frDropMenuRadar != null) {
            // The activity is handed in as well; its onRadarTypeSelected closes the menu and
            // applies the choice.
            dropMenu = new RadarDropMenu(asContext(), this);
            frDropMenuRadar.addView(dropMenu);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        // Coordinates are written with Double's default text form, e.g. lat 10.5 and lng 20.25
        // give "lat=10.5&lng=20.25", followed by the overlay code and the unit query appended as
        // returned.
        String url = "http://radar.example/en/radar-mobile?lat=" + lat + "&lng=" + lng + "&overlay="
                + WeatherParamUnits.toApiCode(radarType)
                + WeatherParamUnits.buildUnitQuery(asContext(), radarType);

        // JavaScript is required both by the page and by the later javascript: URLs in
        // changeOverlay, updateMetric and moveMapTo.
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.loadUrl(url);

        // A fully transparent colour, so the layout behind shows through until the page paints.
        webViewRadar.setBackgroundColor(0x00000000);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);

        try {
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onProgressChanged(WebView view, int progress) {
                try {
                    // For example, progress 57 is shown as "57%".
                    tvProgress.setText(String.format("%d%%", progress));
                } catch (Exception ex) {
                }
            }
        });

        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugLog.loge("");
            }

            // The progress overlay is hidden once each page load has finished; onPageStarted
            // resets pageLoaded for every new page.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    if (handler == null)
                        handler = new Handler();

                    handler.removeCallbacks(loadTimeoutRunnable);
                } catch (Exception e) {
                }
                if (!pageLoaded) {
                    pageLoaded = true;
                    // A delay of 0 queues the hide on the main thread instead of running it inside
                    // this callback.
                    handler.postDelayed(() -> {
                        if (rlProgress != null) {
                            rlProgress.setVisibility(View.GONE);
                            webViewRadar.setVisibility(View.VISIBLE);
                        }
                    }, 0);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageLoaded = false;
                // INVISIBLE, not GONE, so the WebView keeps its place in the layout while the
                // progress overlay covers it.
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                // Every page start restarts the 90-second timeout.
                startLoadTimeout();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // cancel makes the WebView abort the load on any certificate error.
                handler.cancel();
            }
        });
    }

    void changeOverlay(String type) {
        StringBuilder urlBuilder = new StringBuilder();
        String js = "javascript:";
        // Produces, for example, W.store.set('overlay', '<code>') with the API code of the chosen
        // type.
        urlBuilder.append("W.store.set('overlay', '").append(WeatherParamUnits.toApiCode(type)).append("')");

        webViewRadar.loadUrl(js + urlBuilder.toString());

        DebugLog.loge("changeLayer\n" + urlBuilder.toString());

        // The unit is set after the overlay switch, so it applies to the overlay that is now
        // active.
        updateMetric(type);
    }

    void updateMetric(String type) {
        String unitLabel = WeatherParamUnits.getUnitLabel(asContext(), type);
        // Types that have no unit label send no setMetric call.
        if (unitLabel.isEmpty()) return;

        StringBuilder urlBuilder = new StringBuilder();
        String js = "javascript:";
        // Builds W.overlays.<code>.setMetric('<label>') for the page's overlay object of that
        // type.
        urlBuilder.append("W.overlays." + WeatherParamUnits.toApiCode(type) + ".setMetric('").append(unitLabel).append("')");

        webViewRadar.loadUrl(js + urlBuilder.toString());
        DebugLog.loge("changeMetric:\n" + urlBuilder.toString());
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // The flag is cleared here, as well as the views being hidden, so the next toggle opens
        // the menu.
        dropMenuOpen = false;
        tvTypeRadar.setText(radarType.title);
        hideDropMenu();
        // Storing the type lets moveMapTo and onReload reapply it later.
        this.radarType = radarType.type;
        changeOverlay(radarType.type);
    }

    @Override
    public void showAddress(String address) {
        tvAddressRadar.setText(address);
        // The title comes from the saved preference, not from the radarType field.
        tvTypeRadar.setText(WeatherParamUnits.getParamTitle(context, PreferenceHelper.getRadarType(context)));
    }

    public void moveMapTo(double lat, double lng) {
        try {
            // The coordinates are stored first so that onReload later returns to this position.
            this.lat = lat;
            this.lng = lng;
            String js = "javascript:";
            StringBuilder urlBuilder = new StringBuilder(js + "W.maps.setView([" + lat + "," + lng + "])");
            webViewRadar.loadUrl(urlBuilder.toString());

            // The overlay is reapplied after every move, using the current radarType.
            changeOverlay(radarType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void applySettings(AppSettings settings) {

    }
}
