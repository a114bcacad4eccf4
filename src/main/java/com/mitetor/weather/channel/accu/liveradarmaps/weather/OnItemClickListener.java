package com.mitetor.weather.channel.accu.liveradarmaps.weather;

import android.view.View;

/**
 * Click on a list row.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position, boolean isList);
}
