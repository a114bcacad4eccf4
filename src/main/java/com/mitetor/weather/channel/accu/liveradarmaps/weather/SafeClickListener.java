package com.mitetor.weather.channel.accu.liveradarmaps.weather;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores clicks coming less than a second after the last one it passed on,
 * so a double tap does not open a screen twice.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
