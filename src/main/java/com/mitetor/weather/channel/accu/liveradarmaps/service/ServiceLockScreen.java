package com.mitetor.weather.channel.accu.liveradarmaps.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.utility.DebugLog;

/**
 * Runs while the lock screen setting is on. ACTION_SCREEN_ON reaches only receivers registered at
 * runtime, so this service keeps one LockScreenReceiver registered; that receiver then shows
 * LockScreen each time the screen turns on.
 */
public class ServiceLockScreen extends Service {

    /**
     * One instance for the service's whole life, so the receiver's call-state flags carry over
     * from one broadcast to the next.
     */
    private LockScreenReceiver lockScreenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lockScreenReceiver = new LockScreenReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(lockScreenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarted by the system after being killed, so the receiver is registered again.
        return START_STICKY;
    }

    /**
     * Turning the feature off also closes a lock screen that is showing.
     */
    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(lockScreenReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        stopService(new Intent(this, LockScreen.class));
        super.onDestroy();
    }
}
