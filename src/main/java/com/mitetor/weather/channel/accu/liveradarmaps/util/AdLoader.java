/*
 * Creates ad views with the mobile ads library and places banners into layouts. Each create method
 * builds a view of one size, sets the unit id and an optional listener, and starts loading with a
 * request from buildRequest. It returns the view at once while loading goes on in the background.
 * When BuildFlags.isPremium is true, the banner creators swap in the banner_test_id string, and
 * buildRequest registers this device as a test device through getAndroidIdHash. attachBanner is
 * the separate step that puts an already created banner on screen.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.util;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.mitetor.weather.channel.accu.liveradarmaps.BuildFlags;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdLoader {

    /**
     * A shared request built once with no test device, unlike the per-call requests that
     * buildRequest makes.
     */
    public static final AdRequest REQUEST = new AdRequest.Builder().build();

    /**
     * Does nothing when banners are turned off or banner is null. A view can have only one parent,
     * so the banner's old parent is emptied first. The container is then made visible and left
     * holding only the banner, and any exception is swallowed.
     */
    public static void attachBanner(ViewGroup container, AdView banner) {
        try {
            if (!BuildFlags.isBannerEnabled) return;
            if (banner == null) return;
            if (banner.getParent() != null) ((ViewGroup) banner.getParent()).removeAllViews();
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            container.addView(banner);
        } catch (Exception ignored) {
        }
    }

    public static InterstitialAd createInterstitial(Context context, String unitId, AdListener listener) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(unitId);
        if (listener != null) ad.setAdListener(listener);
        ad.loadAd(buildRequest(context));
        return ad;
    }

    public static AdView createLargeBanner(Context context, String unitId, AdListener listener) {

        AdView bannerView = new AdView(context);
        bannerView.setAdSize(AdSize.LARGE_BANNER);
        bannerView.setAdUnitId(unitId);
        if (listener != null) bannerView.setAdListener(listener);
        // Created hidden (GONE), as in the other banner creators, so the view stays invisible
        // until something sets it visible.
        bannerView.setVisibility(View.GONE);
        bannerView.loadAd(buildRequest(context));
        return bannerView;
    }

    public static AdView createMediumBanner(Context context, String unitId, AdListener listener) {
        if (context == null) return null;
        if (BuildFlags.isPremium) unitId = context.getString(R.string.banner_test_id);
        AdView bannerView = new AdView(context);
        bannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        bannerView.setAdUnitId(unitId);
        if (listener != null) bannerView.setAdListener(listener);
        bannerView.setVisibility(View.GONE);
        bannerView.loadAd(buildRequest(context));
        return bannerView;
    }

    public static AdView createBanner(Context context, String unitId, AdListener listener) {
        if (context == null) return null;
        if (BuildFlags.isPremium) unitId = context.getString(R.string.banner_test_id);
        // Built on the application context rather than the passed context, unlike the other
        // creators.
        AdView bannerView = new AdView(context.getApplicationContext());
        bannerView.setAdSize(AdSize.BANNER);
        bannerView.setAdUnitId(unitId);
        if (listener != null) bannerView.setAdListener(listener);
        bannerView.setVisibility(View.GONE);
        bannerView.loadAd(buildRequest(context));
        return bannerView;
    }

    public static AdView createWeatherNewsBanner(Context context, AdListener listener) {
        // Reads the weather news unit id and hands off to createLargeBanner, so the result is a
        // LARGE_BANNER that starts loading while hidden.
        String bannerId = context.getString(R.string.banner_medium_ad_weather_news);
        if (BuildFlags.isPremium) bannerId = context.getString(R.string.banner_test_id);
        return createLargeBanner(context, bannerId, listener);
    }

    /**
     * Hashes the device's ANDROID_ID with MD5 and returns the digest as uppercase hex, two
     * characters per byte. It returns an empty string only when MD5 is unavailable.
     */
    public static String getAndroidIdHash(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(androidId.getBytes());
            byte bytes[] = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int b : bytes) {
                // Masking with 0xFF maps the signed byte to 0..255, so byte -1 prints as "ff"
                // rather than a negative value; the next line pads a single digit such as "a" to
                // "0a".
                String each = Integer.toHexString(b & 0xFF);
                while (each.length() < 2) each = "0" + each;
                sb.append(each);
            }
            return sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static AdRequest buildRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Only premium builds add the hashed id of this device as a test device; other builds get
        // a plain request.
        if (BuildFlags.isPremium) {
            builder.addTestDevice(getAndroidIdHash(context));
        }
        return builder.build();
    }
}
