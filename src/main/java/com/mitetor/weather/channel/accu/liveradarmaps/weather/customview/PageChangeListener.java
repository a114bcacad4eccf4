package com.mitetor.weather.channel.accu.liveradarmaps.weather.customview;

import androidx.viewpager.widget.ViewPager;

import com.mitetor.weather.channel.accu.liveradarmaps.adapter.LocationPagerAdapter;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;

import java.util.ArrayList;

/**
 * Page listener of the home pager. A selected page gets its address (title, weather and ads)
 * through LocationPagerAdapter.updateFragment. Once a swipe has settled on one of the two
 * wrap-around pages, the pager jumps without animation to the real page that page mirrors: from
 * page 0 to the last address, from page count+1 to the first.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final ViewPager pager;
    private final LocationPagerAdapter adapter;
    /**
     * Shared with MainActivity and the adapter, so its size is the current number of addresses.
     */
    private final ArrayList<Address> addresses;

    public PageChangeListener(ViewPager pager, LocationPagerAdapter adapter, ArrayList<Address> addresses) {
        this.pager = pager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter leaves the wrap-around pages alone; the real page is updated after the jump.
        adapter.updateFragment(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }
        int count = addresses.size();
        // With a single address there are no wrap-around pages.
        if (count < 2) {
            return;
        }
        int item = pager.getCurrentItem();
        if (item == 0) {
            pager.setCurrentItem(count, false);
        } else if (item == count + 1) {
            pager.setCurrentItem(1, false);
        }
    }
}
