/*
 * Stand-in for MPAndroidChart's XAxis (v3.0 API; MPAndroidChart is not served): the chart's
 * horizontal axis settings.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
