/*
 * View contract for the radar presenter: unit settings, the address, and overlay type selection.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities.radar;

import com.mitetor.weather.channel.accu.liveradarmaps.base.MvpView;
import com.mitetor.weather.channel.accu.liveradarmaps.models.AppSettings;

public interface RadarView extends MvpView, RadarTypeListener {
  void applySettings(AppSettings settings);
  void showAddress(String address);
}
