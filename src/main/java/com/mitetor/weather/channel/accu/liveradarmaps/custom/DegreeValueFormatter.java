package com.mitetor.weather.channel.accu.liveradarmaps.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Chart value formatter that rounds to whole numbers, e.g. 23.6 becomes "24" followed by the
 * suffix.
 */
public class DegreeValueFormatter implements IValueFormatter {

  public DegreeValueFormatter(Context context) {
  }

  @Override
  public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
    StringBuilder label = new StringBuilder();
    label.append(Math.round(value));
    // The degree sign is only appended on API 21 and above
    if (Build.VERSION.SDK_INT >= 21) {
      label.append("\u1d52");
    }
    return label.toString().trim();
  }
}
