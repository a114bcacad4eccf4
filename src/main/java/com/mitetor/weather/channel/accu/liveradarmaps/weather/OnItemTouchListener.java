package com.mitetor.weather.channel.accu.liveradarmaps.weather;

import android.view.View;

/**
 * Touch on a row of a horizontal list, so the host can keep its pager from taking the gesture.
 */
public interface OnItemTouchListener {
    void onItemTouch(View view, int position);
}
