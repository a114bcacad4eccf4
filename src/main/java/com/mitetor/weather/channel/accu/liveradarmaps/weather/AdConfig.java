package com.mitetor.weather.channel.accu.liveradarmaps.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.alert.AlertWeatherListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.current.CurrentWeatherListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.daily.DailyWeatherListener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide state shared by the screens: the preloaded ad slots, the support address, the
 * lock-screen flag, and the observer hubs through which open screens hear about setting changes
 * and the minute tick.
 */
public class AdConfig {

    /**
     * Banner loaded by MainActivity; the home pages, the locations screen and the day detail show
     * it.
     */
    public static AdView mainBanner;
    /**
     * Medium rectangle loaded by MainActivity for the ad page of the home pager.
     */
    public static AdView pageBanner;
    public static AdView exitDialogBanner;
    /**
     * Banner of the radar screen.
     */
    public static AdView bannerView;
    public static InterstitialAd giftInterstitial;

    public static final String APP_SUPPORT_MAIL = "support@apps.example";

    public static boolean isLockScreenShowing = false;

    public static final Observers<CurrentWeatherListener> currentWeatherObservers = new Observers<>();
    public static final Observers<DailyWeatherListener> dailyWeatherObservers = new Observers<>();
    public static final Observers<AlertWeatherListener> alertWeatherObservers = new Observers<>();

    /**
     * Called after the temperature unit preference changes.
     */
    public static final SettingListener temperatureListener = new SettingListener() {
        @Override
        public void onSettingChanged() {
            for (CurrentWeatherListener listener : currentWeatherObservers) {
                listener.onTemperatureUnitChanged();
            }
        }
    };

    /**
     * Called after the distance unit preference changes.
     */
    public static final SettingListener distanceListener = new SettingListener() {
        @Override
        public void onSettingChanged() {
            for (DailyWeatherListener listener : dailyWeatherObservers) {
                listener.onDistanceUnitChanged();
            }
        }
    };

    /**
     * Called after the 12/24-hour preference changes.
     */
    public static final SettingListener timeFormatListener = new SettingListener() {
        @Override
        public void onSettingChanged() {
            for (AlertWeatherListener listener : alertWeatherObservers) {
                listener.onTimeFormatChanged();
            }
        }
    };

    /**
     * Called once a minute while MainActivity receives ACTION_TIME_TICK.
     */
    public static final TimeTicker timeTicker = new TimeTicker() {
        @Override
        public void onTimeTick() {
            for (AlertWeatherListener listener : alertWeatherObservers) {
                listener.updateCurrentTime();
            }
        }
    };

    public interface SettingListener {
        void onSettingChanged();
    }

    public interface TimeTicker {
        void onTimeTick();
    }

    /**
     * A hub of listeners. Each listener is held once, however often it registers. Iteration runs
     * over the listeners registered when it starts, so a listener may unregister while it is
     * being called.
     */
    public static class Observers<T> implements Iterable<T> {
        private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

        public void register(T listener) {
            listeners.addIfAbsent(listener);
        }

        public void unregister(T listener) {
            listeners.remove(listener);
        }

        /**
         * Drops every registered listener.
         */
        public void clear() {
            listeners.clear();
        }

        @Override
        public Iterator<T> iterator() {
            return listeners.iterator();
        }
    }
}
