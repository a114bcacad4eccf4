/*
 * Callback that receives the RadarType of the radar-type row the user tapped.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities.radar.dropmenu;

import com.mitetor.weather.channel.accu.liveradarmaps.models.radar.RadarType;

public interface RadarTypeListener {
    void onTypeSelected(RadarType radarType);
}
