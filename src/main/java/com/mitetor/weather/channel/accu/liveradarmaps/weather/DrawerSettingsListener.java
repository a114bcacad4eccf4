package com.mitetor.weather.channel.accu.liveradarmaps.weather;

/**
 * Keeps the lock-screen setting of the home screen and of the drawer in step.
 */
public interface DrawerSettingsListener {
    /**
     * @param source "LOCK_HOME" or "LOCK_SETTINGS", where the change was made
     */
    void onLockChanged(boolean locked, String source);
}
