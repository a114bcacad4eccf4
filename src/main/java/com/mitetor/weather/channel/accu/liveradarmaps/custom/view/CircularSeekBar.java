/*
 * Draws a faint white track over the top half of a circle, an amber arc over the share of it set
 * by progress and max, and a yellow dot where that arc ends. setMax and setProgress only store the
 * value and call invalidate. onDraw works out the circle again from the current size and padding
 * on each draw.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Half-circle progress arc, left to right over the top, with a dot at the progress point. The home
 * page uses it for the share of daylight that has passed, from sunrise (0) to sunset (max).
 */
public class CircularSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Two density-independent pixels turned into pixels; the dot's radius is three times this.
     */
    private final float strokeWidth;
    private int max = 100;
    private int progress = 0;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = 2 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(0xFFFFC107);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(Color.YELLOW);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pointRadius = strokeWidth * 3;
        // The dot's diameter is taken off both sizes so a dot at either end or at the top stays
        // inside the view.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * pointRadius;
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * pointRadius;
        // The arc is the upper half of the largest circle that fits.
        float radius = Math.min(width / 2f, height);
        // A view no larger than its padding plus the dot has no room, so nothing is drawn.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + pointRadius + width / 2f;
        // The half circle spans cy - radius to cy, so this centres it in the free height; for
        // height 100 and radius 80 it fills offsets 10 to 90.
        float cy = getPaddingTop() + pointRadius + (height + radius) / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, 180, 180, false, trackPaint);
        // Clamped to 0..1, and 0 when max is not positive; progress 30 of max 120 gives 0.25, a 45
        // degree sweep.
        float fraction = max > 0 ? Math.max(0, Math.min(1f, (float) progress / max)) : 0;
        canvas.drawArc(arcRect, 180, 180 * fraction, false, progressPaint);
        // Canvas y grows downward, so 180 degrees is the left end and 270 the top; fraction 0.5
        // gives 270, putting the dot at (cx, cy - radius).
        double angle = Math.toRadians(180 + 180 * fraction);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                pointRadius, pointPaint);
    }
}
