/*
 * Callback for the chosen radar overlay type; the radar activity implements it.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities.radar;

import com.mitetor.weather.channel.accu.liveradarmaps.models.radar.RadarType;

public interface RadarTypeListener {
  void onRadarTypeSelected(RadarType radarType);
}
