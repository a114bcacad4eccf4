/*
 * The view sizes itself to 240 by 48 dp plus padding unless the parent forces a size, and it works
 * out the knob radius and travel from its current size. One piece of state, knobOffset, is moved
 * by onTouchEvent and read by onDraw. A drag runs down, move, up: only a down on the knob sets
 * dragging, moves clamp the offset, and up either snaps to the end and notifies the listener or
 * calls reset. After an unlock the knob stays at the end until reset is called.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar: a round knob in a rounded track. Dragging the knob to the right end calls
 * OnUnlockListener.onUnlock; let go earlier, it goes back to the start. Only a touch that begins on
 * the knob moves it.
 */
public class UnlockBar extends View {
    /**
     * Share of the knob's travel that counts as reaching the end.
     */
    private static final float UNLOCK_FRACTION = 0.9f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private OnUnlockListener onUnlockListener;
    /**
     * Knob travel from the start, in pixels.
     */
    private float knobOffset;
    /**
     * Finger x minus knobOffset at the down, so each move keeps the same point of the knob under
     * the finger.
     */
    private float touchStartX;
    /**
     * Set only by a down that lands on the knob; without it, move and up are not taken.
     */
    private boolean dragging;

    public interface OnUnlockListener {
        void onUnlock();
    }

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnlockBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(0x55FFFFFF);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(Color.WHITE);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.onUnlockListener = listener;
    }

    /**
     * Puts the knob back at the start.
     */
    public void reset() {
        dragging = false;
        knobOffset = 0;
        invalidate();
    }

    private float getKnobRadius() {
        // Half the inner height: at 48 dp on an xhdpi screen with no padding, 96 px gives a radius
        // of 48.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float getMaxOffset() {
        // Inner width less one knob diameter, never negative: a 480 px wide bar with radius 48
        // gives 384 px of travel.
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * getKnobRadius());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize lets an exact or at-most size from the parent win over these defaults.
        int width = getPaddingLeft() + getPaddingRight() + (int) (240 * density);
        int height = getPaddingTop() + getPaddingBottom() + (int) (48 * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getKnobRadius();
        // Skips drawing when padding leaves no height, for example before the first layout.
        if (radius <= 0) {
            return;
        }
        trackRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
        float cx = getPaddingLeft() + radius + knobOffset;
        float cy = getPaddingTop() + radius;
        // The knob is drawn slightly inside the track.
        canvas.drawCircle(cx, cy, radius * 0.85f, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = getKnobRadius();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float knobLeft = getPaddingLeft() + knobOffset;
                // Only the knob's horizontal span is checked; returning false on the down means
                // this view gets no more events of that gesture.
                if (event.getX() < knobLeft || event.getX() > knobLeft + 2 * radius) {
                    return false;
                }
                dragging = true;
                // With the knob at 100 and a touch at 150 this is 50, so a move to 250 puts the
                // knob at 200.
                touchStartX = event.getX() - knobOffset;
                // The bar keeps the gesture, so a pager around it does not flip pages.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                // Clamped to between 0 and the full travel, so the knob never leaves the track.
                knobOffset = Math.max(0, Math.min(getMaxOffset(), event.getX() - touchStartX));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                float maxOffset = getMaxOffset();
                // With 384 px of travel the knob must reach 345.6 px; when there is no travel at
                // all, nothing unlocks.
                if (maxOffset > 0 && knobOffset >= maxOffset * UNLOCK_FRACTION) {
                    knobOffset = maxOffset;
                    invalidate();
                    if (onUnlockListener != null) {
                        onUnlockListener.onUnlock();
                    }
                } else {
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, for example one taken by a parent, always sends the knob
                // back.
                reset();
                return true;
            default:
                // Other actions, such as a second finger, are kept only while a drag is going on.
                return dragging;
        }
    }
}
