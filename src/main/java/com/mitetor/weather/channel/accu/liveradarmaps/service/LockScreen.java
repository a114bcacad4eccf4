package com.mitetor.weather.channel.accu.liveradarmaps.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.mitetor.weather.channel.accu.liveradarmaps.adapter.LockScreenPagerAdapter;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.util.FeatureGate;
import com.mitetor.weather.channel.accu.liveradarmaps.util.ProPromptHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.AdConfig;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.OnIconClickListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.UnlockListener;
import com.utility.DebugLog;

import java.util.List;

/**
 * The lock screen itself: a full-screen overlay window holding the two weather pages of
 * LockScreenPagerAdapter. LockScreenReceiver restarts it each time the screen turns on; sliding
 * the unlock bar closes it, and the news dialog stops it before opening the app.
 */
public class LockScreen extends Service implements OnIconClickListener,
        LockScreenPagerAdapter.LockScreenCallback, UnlockListener {

    private WindowManager windowManager;
    private View lockView;
    private ViewPager viewPager;
    private LockScreenPagerAdapter adapter;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same address as the daily notification: the current location when that setting is
        // on, otherwise the first saved address.
        List<Address> addresses = ApplicationModules.getAddressList(this);
        Address address = addresses.isEmpty() ? null : addresses.get(0);

        // Without an address or stored data the pages show only the clock and the unlock bar.
        WeatherEntity weatherEntity = null;
        String formattedAddress = "";
        if (address != null && address.getGeometry() != null
                && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            weatherEntity = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
        }

        showLockView(weatherEntity, formattedAddress);
    }

    private void showLockView(WeatherEntity weatherEntity, String formattedAddress) {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        lockView = LayoutInflater.from(this).inflate(R.layout.layout_lock_screen, null);
        viewPager = (ViewPager) lockView.findViewById(R.id.vp_lock_screen);
        adapter = new LockScreenPagerAdapter(this, weatherEntity, formattedAddress, this, this, this,
                new FeatureGate(this), viewPager);
        viewPager.setAdapter(adapter);
        // Page 0 must be built before page 1, which the adapter adds at child index 1.
        viewPager.setCurrentItem(0);

        // Drawing over other apps needs the overlay permission, which LockScreenReceiver checks
        // before starting this service.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        try {
            windowManager.addView(lockView, params);
            AdConfig.isLockScreenShowing = true;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void removeLockView() {
        if (lockView != null) {
            try {
                windowManager.removeView(lockView);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            lockView = null;
        }
        AdConfig.isLockScreenShowing = false;
    }

    /**
     * The camera, share and rate buttons (fromLockScreen true) open another app, so the lock
     * screen closes first. The settings button opens the adapter's own menu, and the menu's Done
     * button (false) changes nothing here.
     */
    @Override
    public void onIconClick(View view, boolean fromLockScreen) {
        int id = view.getId();
        if (id == R.id.iv_camera_lock) {
            unlock();
            try {
                Intent camera = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                camera.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(camera);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        } else if (id == R.id.iv_share_details_lock) {
            unlock();
            ProPromptHelper.shareApp(this);
        } else if (id == R.id.iv_rate_details_lock) {
            unlock();
            ProPromptHelper.openProPage(this);
        }
    }

    @Override
    public void onUnlockStart() {

    }

    /**
     * The unlock bar has been slid to its end.
     */
    @Override
    public void onUnlockEnd() {
        unlock();
    }

    private void unlock() {
        removeLockView();
        // MainActivity and the drawer bring their lock toggles in line with the setting on this.
        sendBroadcast(new Intent("com.mitetor.weather.channel.accu.liveradarmaps.unlock"));
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.unregisterTimeReceiver();
            // Removing the pages lets destroyItem undo the adapter's listener registrations.
            viewPager.setAdapter(null);
        }
        removeLockView();
        super.onDestroy();
    }
}
