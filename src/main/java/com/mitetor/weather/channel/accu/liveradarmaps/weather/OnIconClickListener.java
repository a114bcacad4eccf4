package com.mitetor.weather.channel.accu.liveradarmaps.weather;

import android.view.View;

/**
 * Click on a button or an item that is not tied to a row position.
 */
public interface OnIconClickListener {
    /**
     * @param fromLockScreen true when the click comes from the lock screen
     */
    void onIconClick(View view, boolean fromLockScreen);
}
