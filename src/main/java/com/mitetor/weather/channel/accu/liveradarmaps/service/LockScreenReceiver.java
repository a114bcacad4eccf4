/*
 * Restarts the LockScreen service when the screen turns on or the device finishes booting, but
 * only if overlays may be drawn, no call is ringing or active, and the KEY_LOCK_SCREEN preference
 * is on. Any other broadcast, or any failed condition, goes to AppUtils.updateLockScreen instead.
 * The call state is read from TelephonyManager only while the phone-state permission is held.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.ConfigManager;
import com.utility.DebugLog;

public class LockScreenReceiver extends BroadcastReceiver {
    private PreferenceHelper preferenceHelper;
    /**
     * Both flags start false and live on this receiver instance. Without the permission they keep
     * their last values.
     */
    public volatile boolean isRinging = false;
    public volatile boolean isOffHook = false;
    public LockScreenReceiver() {
        preferenceHelper = new PreferenceHelper();
    }


    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        if (ConfigManager.getInstance().hasPhoneStatePermission(context)) {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Off-hook also clears ringing, and idle clears both. A call answered after ringing
            // therefore leaves only isOffHook set.
            switch (telManager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.loge("CALL_STATE_RINGING");
                    isRinging = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    DebugLog.loge("CALL_STATE_OFFHOOK");
                    isRinging = false;
                    isOffHook = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    DebugLog.loge("CALL_STATE_IDLE");
                    isRinging = false;
                    isOffHook = false;
                    break;
            }
        }
        // Example: a screen-on broadcast while a call is ringing fails this check and goes to
        // updateLockScreen.
        if (AppUtils.canDrawOverlays(context) && (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_BOOT_COMPLETED))
                && !isOffHook && !isRinging
                && preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
            try {
                Intent lockScreenIntent = new Intent(context, LockScreen.class);
                // Stopping first means a LockScreen that is already running is stopped and then
                // started again.
                context.stopService(lockScreenIntent);
                lockScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startService(lockScreenIntent);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        } else {
            AppUtils.updateLockScreen(context);
        }


    }
}
