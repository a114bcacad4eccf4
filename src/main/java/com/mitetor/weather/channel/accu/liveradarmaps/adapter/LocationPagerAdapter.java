package com.mitetor.weather.channel.accu.liveradarmaps.adapter;

import android.os.Parcelable;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mitetor.weather.channel.accu.liveradarmaps.fragments.HomeWeatherFragment;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;

import java.util.ArrayList;

/**
 * Pager with wrap-around pages. With more than one address, an extra page sits at each end: page 0
 * mirrors the last address and page count-1 mirrors the first. With 3 addresses there are 5 pages,
 * mapped to 2,0,1,2,0.
 */
public class LocationPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Address> addresses = new ArrayList<>();
    SparseArray<Fragment> fragments = new SparseArray<>();

    public LocationPagerAdapter(FragmentManager fragmentManager, ArrayList<Address> addresses) {
        super(fragmentManager);
        this.addresses = addresses;
        if(this.addresses==null) this.addresses = new ArrayList<>();
        resetFragments();
    }

    private void resetFragments() {
        fragments.clear();
        int count = addresses.size();
        // The same padding rule as getCount() keeps one slot per page.
        if (count > 1) count += 2;
        for (int i = 0; i < count; i++) {
            fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        /* replace position with real position of fragment
           position:
              - current position of viewpager's item
              - start at 0
           real position:
              - real address position of fragment added to fragment manager
              - start at 0
        * */
        int realPosition = getRealPosition(position);
        if (fragments.get(position) == null) {
            fragments.put(position, HomeWeatherFragment.
                    newInstance(addresses.get(realPosition), position!=1, realPosition));
        }
        return fragments.get(position);
    }

    public int getRealPosition(int position) {
        int addressPosition;
        int addressCount = addresses.size();
        // With a single address there are no extra pages, and page 0 maps to index 0 because
        // count-1 is 0.
        if (position == 0) {
            addressPosition = addressCount - 1;
        } else if (position == addressCount + 1) {
            addressPosition = 0;
        } else {
            addressPosition = position - 1;
        }
        return addressPosition;
    }

    @Override
    public int getCount() {
        int count = addresses.size();
        if (count > 1) {
            count += 2;
        }
        return count;
    }

    /**
     * After the list changes every page is built again from it, so no page keeps an old address.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        resetFragments();
        super.notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        // disable saving instance state
        return null;
    }

    public void updateFragment(int position) {
        int addressCount = addresses.size();
        int addressPosition = 0;
        boolean isUpdate = true;
        // The mirror pages at the two ends are never updated here; only real pages get the new
        // address and ads. With a single address page 0 is that address itself, not a mirror.
        if (position == 0) {
            isUpdate = addressCount == 1;
            addressPosition = addressCount - 1;
        } else if (position == addressCount + 1) {
            isUpdate = false;
            addressPosition = 0;
        } else {
            addressPosition = position - 1;
        }

        if (fragments.get(position) != null && isUpdate) {
            ((HomeWeatherFragment) fragments.get(position)).
                    setAddress(addresses.get(addressPosition), addresses.get(addressPosition).isCurrentAddress);
            ((HomeWeatherFragment) fragments.get(position)).showAds();
        }
    }

    public void refreshFragment(int position) {
        int addressCount = addresses.size();
        int addressPosition;
        if (position == 0) {
            addressPosition = addressCount - 1;
        } else if (position == addressCount + 1) {
            addressPosition = 0;
        } else {
            addressPosition = position - 1;
        }
        if (fragments.get(position) != null) {
            ((HomeWeatherFragment) fragments.get(position)).
                    setAddress(addresses.get(addressPosition), addresses.get(addressPosition).isCurrentAddress);
        }
    }

    public int getAddressCount() {
        return addresses == null ? 0 : addresses.size();
    }

    public void notifyPageSelected(int position) {
        int addressCount = addresses.size();
        boolean isUpdate = true;
        if ((position == 0 && addressCount > 1) || position == addressCount + 1) {
            isUpdate = false;
        }

        if (fragments.get(position) != null && isUpdate) {
            ((HomeWeatherFragment) fragments.get(position)).showAds();
        }
    }
}
