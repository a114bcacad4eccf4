/*
 * Stand-in for MPAndroidChart's Description (v3.0 API; MPAndroidChart is not served): the chart's
 * description label, which both screens switch off.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
