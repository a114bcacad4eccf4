/*
 * Stand-in for MPAndroidChart's LineChart (v3.0 API; MPAndroidChart is not served): a View inflated
 * from XML that holds a LineData and its axes, legend and description. onDraw scales the entries of
 * each data set to the view (x over all entries, y over the range of the set's axis, or of the data
 * when the axis has no custom range) and draws a polyline in the set's colour and width, with each
 * value's label from the set's formatter above its point when the set draws values. Touch, zoom and
 * drag settings are kept as set; the chart does not react to gestures.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws only each set's polyline and value labels, unlike MPAndroidChart, which also paints axes,
 * axis labels, grid lines, legend, description and entry circles; and unlike the library, it can
 * only be built from XML, having no constructor that takes just a Context.
 */
public class LineChart extends View {

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom = false;
    private boolean doubleTapToZoomEnabled = true;
    private boolean dragDecelerationEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean highlightPerDragEnabled = true;
    private boolean drawGridBackground = false;
    private boolean drawBorders = false;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(LineData data) {
        this.data = data;
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Redraws the chart after its data changed (call LineData.notifyDataChanged first). */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
        this.scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        this.dragDecelerationEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float newValue) {
        this.dragDecelerationFrictionCoef = newValue;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, whereas MPAndroidChart draws its no-data text.
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        List<ILineDataSet> sets = data.getDataSets();

        // Room above the highest point for its label and around the lines for their width.
        float labelRoom = 0f;
        float lineRoom = 0f;
        for (ILineDataSet set : sets) {
            if (set.isDrawValuesEnabled()) {
                labelRoom = Math.max(labelRoom, (set.getValueTextSize() * 1.25f + set.getLineWidth()) * density);
            }
            lineRoom = Math.max(lineRoom, set.getLineWidth() * density / 2f);
        }
        float left = getPaddingLeft() + lineRoom;
        float right = getWidth() - getPaddingRight() - lineRoom;
        float top = getPaddingTop() + Math.max(labelRoom, lineRoom);
        float bottom = getHeight() - getPaddingBottom() - lineRoom;
        if (right <= left || bottom <= top) {
            return;
        }

        float xMin = data.getXMin();
        float xRange = data.getXMax() - xMin;

        for (int index = 0; index < sets.size(); index++) {
            ILineDataSet set = sets.get(index);
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
            // Without a custom range the y range is the extent of all sets together, with no space
            // added, whereas MPAndroidChart takes it from the sets on that axis and by default
            // widens it by 10% at each end.
            float yMin = axis.isAxisMinCustom() ? axis.getAxisMinimum() : data.getYMin();
            float yMax = axis.isAxisMaxCustom() ? axis.getAxisMaximum() : data.getYMax();
            float yRange = yMax - yMin;

            float[] xs = new float[count];
            float[] ys = new float[count];
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                xs[i] = xRange > 0 ? left + (e.getX() - xMin) / xRange * (right - left) : (left + right) / 2f;
                ys[i] = yRange > 0 ? bottom - (e.getY() - yMin) / yRange * (bottom - top) : (top + bottom) / 2f;
                if (i == 0) {
                    path.moveTo(xs[i], ys[i]);
                } else {
                    path.lineTo(xs[i], ys[i]);
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, linePaint);

            if (set.isDrawValuesEnabled()) {
                valuePaint.setColor(set.getValueTextColor());
                valuePaint.setTextSize(set.getValueTextSize() * density);
                IValueFormatter formatter = set.getValueFormatter();
                float lift = set.getLineWidth() * density + valuePaint.getTextSize() * 0.25f;
                for (int i = 0; i < count; i++) {
                    Entry e = set.getEntryForIndex(i);
                    String label = formatter != null
                            ? formatter.getFormattedValue(e.getY(), e, index, viewPortHandler)
                            : String.valueOf(Math.round(e.getY() * 10f) / 10f);
                    canvas.drawText(label, xs[i], ys[i] - lift, valuePaint);
                }
            }
        }
    }
}
