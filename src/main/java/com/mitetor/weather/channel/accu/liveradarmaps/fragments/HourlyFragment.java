package com.mitetor.weather.channel.accu.liveradarmaps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mitetor.weather.channel.accu.liveradarmaps.adapter.HourlyWeatherAdapter;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.DataHour;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AdLoader;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.AdConfig;

import java.util.ArrayList;

/**
 * The full list of hours of one place, pushed from the weather page with the hours it already
 * holds (KEY_HOURLY), its time zone (KEY_TIMEZONE), its UTC offset in milliseconds (KEY_OFFSET) and
 * its name (KEY_ADDRESS_NAME). Nothing is fetched here.
 */
public class HourlyFragment extends WeatherBaseFragment {
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private String timeZone;
    private int utcOffsetMillis = 0;
    private String addressName;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    private View rootView;
    private ListView hourlyListView;
    private LinearLayout bannerLayout;
    private HourlyWeatherAdapter hourlyListAdapter;

    public HourlyFragment() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<DataHour> hours = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
            if (hours != null) {
                hourlyData = hours;
            }
            timeZone = bundle.getString("KEY_TIMEZONE");
            utcOffsetMillis = bundle.getInt("KEY_OFFSET", 0);
            addressName = bundle.getString("KEY_ADDRESS_NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hourly, container, false);
        // Takes the weather page's background, as the day detail screen does, when the background
        // follows the weather.
        if (mainActivity != null) {
            if (preferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true)
                    && mainActivity.getBackgroundResource() != 0) {
                rootView.setBackgroundResource(mainActivity.getBackgroundResource());
            }
            mainActivity.setToolbarIcon(getResources().getDrawable(R.drawable.ic_back));
        }
        initViews();
        return rootView;
    }

    private void initViews() {
        TextView addressNameView = rootView.findViewById(R.id.tv_address_name);
        hourlyListView = rootView.findViewById(R.id.lv_hourly);
        bannerLayout = rootView.findViewById(R.id.ll_banner_bottom);
        addressNameView.setText(addressName);

        hourlyListAdapter = new HourlyWeatherAdapter(getActivity(), hourlyData, timeZone, utcOffsetMillis,
                isFahrenheit(), isKmDistance(), isTimeFormat12h());
        hourlyListView.setAdapter(hourlyListAdapter);
        onBannerLoaded();
    }

    /**
     * Called by MainActivity once the main banner has loaded, and when the view is built, so the
     * banner shows at the bottom of this screen.
     */
    public void onBannerLoaded() {
        if (bannerLayout != null) {
            AdLoader.attachBanner(bannerLayout, AdConfig.mainBanner);
        }
    }
}
