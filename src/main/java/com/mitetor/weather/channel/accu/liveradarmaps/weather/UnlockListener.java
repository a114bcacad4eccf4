package com.mitetor.weather.channel.accu.liveradarmaps.weather;

/**
 * Told about the lock screen's unlock bar.
 */
public interface UnlockListener {
    /**
     * The unlock bar has been touched.
     */
    void onUnlockStart();

    /**
     * The unlock bar has been slid to its end.
     */
    void onUnlockEnd();
}
