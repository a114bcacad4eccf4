/*
 * Stand-in for MPAndroidChart's YAxis (v3.0 API; MPAndroidChart is not served): a vertical axis
 * (left or right); a data set's axis dependency picks the axis whose range its line is scaled to.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency axisDependency;
    private boolean drawZeroLine = false;

    public YAxis(AxisDependency position) {
        this.axisDependency = position;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }
}
