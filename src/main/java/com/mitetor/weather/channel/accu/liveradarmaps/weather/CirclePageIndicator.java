/*
 * The indicator listens to the pager itself and keeps the raw position from onPageSelected, then
 * maps that position and the page count through LocationPagerAdapter when that adapter is in use.
 * onMeasure and onDraw use the same row-width formula, so the row fits the size it asked for. No
 * dots appear until setViewPager is called, because without a pager the count is 0.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.weather;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mitetor.weather.channel.accu.liveradarmaps.adapter.LocationPagerAdapter;

/**
 * A row of dots under a ViewPager, one per page, the current page filled. For a
 * LocationPagerAdapter the dots stand for the addresses, so its two wrap-around pages show as the
 * address they mirror. Page changes are passed on to the listener set with
 * setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Raw pager position, not a dot index; getSelectedDot maps it when drawing.
     */
    private int currentPage;
    /**
     * Redraws when the adapter's pages change.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A new page count changes the measured width, so a fresh layout is needed as well as
            // a redraw.
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default radius is 3 dp, e.g. 6 px at density 2.
        radius = 3 * getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.FILL);
        // An alpha of 0x66 draws the other dots as white at about 40% opacity.
        pagePaint.setColor(0x66FFFFFF);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager view) {
        // Unhooks from the previous pager and its adapter first, so a replaced pager no longer
        // moves these dots and its adapter no longer calls this view.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        viewPager = view;
        // view must not be null; it is used at once.
        viewPager.addOnPageChangeListener(this);
        // Only the adapter present now is observed; an adapter set on the pager later is counted
        // when drawing but does not trigger redraws.
        observedAdapter = viewPager.getAdapter();
        if (observedAdapter != null) {
            observedAdapter.registerDataSetObserver(dataSetObserver);
        }
        // onPageSelected reports only later changes, so the starting page is read here.
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getDotCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof LocationPagerAdapter) {
            return ((LocationPagerAdapter) adapter).getAddressCount();
        }
        return adapter.getCount();
    }

    private int getSelectedDot() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter instanceof LocationPagerAdapter) {
            // Wrap-around pages map to the address they mirror, so their dot matches.
            return ((LocationPagerAdapter) adapter).getRealPosition(currentPage);
        }
        return currentPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        if (count == 0) {
            return;
        }
        // Dot centres are three radii apart, and the row is centred in the view.
        float step = radius * 3;
        // With 3 dots and radius 6: step 18, row width 2 × 18 + 12 = 48 px.
        float rowWidth = (count - 1) * step + 2 * radius;
        // A row wider than the content area gives a left edge inside the padding, and both ends
        // overflow equally.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int selected = getSelectedDot();
        for (int i = 0; i < count; i++) {
            float cx = left + radius + i * step;
            canvas.drawCircle(cx, cy, radius, i == selected ? selectedPaint : pagePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        // Same width as the row in onDraw, plus padding; with no dots only the padding is asked
        // for.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + (count > 0 ? (count - 1) * radius * 3 + 2 * radius : 0));
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager has this view as its listener, so a caller gets page events by setting its own
        // listener here.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The raw position is stored, and the dot mapping happens at draw time.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
