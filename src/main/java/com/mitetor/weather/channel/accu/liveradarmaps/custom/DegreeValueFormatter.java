package com.mitetor.weather.channel.accu.liveradarmaps.custom;

import android.content.Context;
import android.os.Build;

import c.d.a.a.d.i;
import c.d.a.a.e.f_2;
import c.d.a.a.j.j;

/**
 * Axis label formatter that rounds to whole numbers, e.g. 23.6 becomes "24" followed by the
 * suffix.
 */
public class DegreeValueFormatter implements f_2 {

  public DegreeValueFormatter(Context context) {
  }

  @Override
  public String a(float v, i axis, int index, j viewPortHandler) {
    StringBuilder gradus = new StringBuilder();
    gradus.append(Math.round(v));
    // The degree sign is only appended on API 21 and above
    if (Build.VERSION.SDK_INT >= 21) {
      gradus.append("\u1d52");
    }
    return gradus.toString().trim();
  }
}
