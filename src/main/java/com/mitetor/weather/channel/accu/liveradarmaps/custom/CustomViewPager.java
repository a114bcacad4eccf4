/*
 * A ViewPager whose swiping can be switched off and which absorbs exceptions from page changes and
 * touch handling. When paging is disabled, touches are neither intercepted nor consumed. The same
 * holds when the pager has no child views or when its adapter reports zero pages. Exceptions from
 * setCurrentItem are logged instead of being thrown.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {
  private boolean pagingEnabled = true;
  public CustomViewPager(Context context) {
    super(context);
  }

  @Override
  public void setCurrentItem(int item, boolean smoothScroll) {
    try {
      super.setCurrentItem(item, smoothScroll);
    } catch (Exception e) {
      DebugLog.loge(e);
    }
  }

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (!pagingEnabled) {
      return false;
    }
    // Touch handling errors are ignored and treated as not intercepted
    try {
      // Touches go to ViewPager only when there is at least one child view and the adapter is
      // either absent or has at least one page.
      if (getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0)) {
        return super.onInterceptTouchEvent(ev);
      }
    } catch (Exception e) {
    }
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (!pagingEnabled) {
      return false;
    }
    try {
      if (getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0)) {
        return super.onTouchEvent(ev);
      }
    } catch (Exception e) {
    }
    return false;
  }

  @Override
  public void setCurrentItem(int item) {
    try {
      super.setCurrentItem(item);
    } catch (Exception e) {
      DebugLog.loge(e);
    }
  }

  /**
   * This flag affects touch handling only. Calls to setCurrentItem still change the page while
   * paging is disabled.
   */
  public void setPagingEnabled(boolean pagingEnabled) {
    this.pagingEnabled = pagingEnabled;
  }
}
