package com.mitetor.weather.channel.accu.liveradarmaps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mitetor.weather.channel.accu.liveradarmaps.adapter.DailyDetailsAdapter;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.DataDay;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AdLoader;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.AdConfig;

import java.util.ArrayList;

/**
 * The daily forecast of one place, pushed from the weather page with the days it already holds
 * (KEY_DAY), its time zone (KEY_TIMEZONE), its UTC offset in milliseconds (KEY_OFFSET) and its
 * name (KEY_ADDRESS_NAME). Nothing is fetched here.
 */
public class ForecastFragment extends WeatherBaseFragment {
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    private String timeZone;
    private int utcOffsetMillis = 0;
    private String addressName;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    private View rootView;
    private ListView dailyListView;
    private LinearLayout bannerLayout;
    private DailyDetailsAdapter dailyListAdapter;

    public ForecastFragment() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<DataDay> days = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
            if (days != null) {
                dailyData = days;
            }
            timeZone = bundle.getString("KEY_TIMEZONE");
            utcOffsetMillis = bundle.getInt("KEY_OFFSET", 0);
            addressName = bundle.getString("KEY_ADDRESS_NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forecast, container, false);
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
        dailyListView = rootView.findViewById(R.id.lv_daily);
        bannerLayout = rootView.findViewById(R.id.ll_banner_bottom);
        addressNameView.setText(addressName);

        // The adapter formats each day's date in the place's time zone and its hour with the
        // place's offset.
        dailyListAdapter = new DailyDetailsAdapter(getActivity(), dailyData, timeZone, utcOffsetMillis,
                isFahrenheit(), isKmDistance(), isTimeFormat12h());
        dailyListView.setAdapter(dailyListAdapter);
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
