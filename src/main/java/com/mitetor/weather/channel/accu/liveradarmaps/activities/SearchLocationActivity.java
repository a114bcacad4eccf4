/*
 * Finds a place to add to the saved locations, started by MyLocationActivity for result 115. As
 * the user types, the bundled cities of the user's country (the local city table that
 * CountryTracker fills) that match the text are listed at once, and shortly after the last
 * keystroke the search server is asked for more, answered as a SearchAddress. Both kinds of hit
 * are shown through LocationSearchAdapter. A tap on a hit appends that Address to the saved list
 * and finishes with RESULT_OK, so the caller reloads the list; back finishes with RESULT_CANCELED.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mitetor.weather.channel.accu.liveradarmaps.adapter.LocationSearchAdapter;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.Preference;
import com.mitetor.weather.channel.accu.liveradarmaps.models.LocalCity;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Geometry;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Location;
import com.mitetor.weather.channel.accu.liveradarmaps.models.search.SearchAddress;
import com.mitetor.weather.channel.accu.liveradarmaps.models.search.SearchAddressEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.network.HttpRequestHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.network.ResponseCallback;
import com.mitetor.weather.channel.accu.liveradarmaps.network.WeatherApiUrls;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.GsonHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.util.StatusBarUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.OnItemClickListener;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Shared with the adapter, so a position passed to onItemClick indexes into this list.
     */
    private ArrayList<Address> results = new ArrayList<>();
    /**
     * The local city table, read once; empty until the user's country has been detected.
     */
    private List<LocalCity> localCities = new ArrayList<>();
    /**
     * The text of the latest search. A server answer for any other text is dropped, so a slow
     * answer to an earlier keystroke can not replace a newer list.
     */
    private String keyword = "";
    private Handler handler = new Handler();
    private LocationSearchAdapter adapter;
    private EditText searchText;
    private View progressBar;
    private TextView noResultText;

    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            searchServer(keyword);
        }
    };

    private static Address toAddress(String name, String country, double latitude, double longitude) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(latitude, longitude)));
        address.country = country;
        return address;
    }

    /**
     * Function initialize, bind UI View
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar_search);
        searchText = findViewById(R.id.edt_search_location);
        progressBar = findViewById(R.id.progress_search);
        noResultText = findViewById(R.id.tv_no_result);
        ListView resultList = findViewById(R.id.lv_search_location);

        adapter = new LocationSearchAdapter(this, results, this);
        resultList.setAdapter(adapter);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeaveScreen();
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString().trim();
                showResults(findLocalCities(keyword));
                // The server is asked 500 ms after the last keystroke, not on every one.
                handler.removeCallbacks(searchRunnable);
                if (!keyword.isEmpty()) {
                    handler.postDelayed(searchRunnable, 500);
                }
            }
        });

        // The search key on the keyboard asks the server at once.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handler.removeCallbacks(searchRunnable);
                    if (!keyword.isEmpty()) {
                        searchServer(keyword);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Local cities whose search name contains the typed text, compared without case or accents,
     * so "sao" finds "São Paulo".
     */
    private ArrayList<Address> findLocalCities(String text) {
        ArrayList<Address> found = new ArrayList<>();
        if (text.isEmpty()) {
            return found;
        }
        String searchName = AppUtils.toSearchName(text);
        for (LocalCity city : localCities) {
            if (city.search_name.contains(searchName)) {
                Address address = toAddress(city.address_name, city.country_name, city.latitude, city.longitude);
                address.city = city.city_name;
                found.add(address);
            }
        }
        return found;
    }

    private void showResults(List<Address> addresses) {
        results.clear();
        results.addAll(addresses);
        adapter.notifyDataSetChanged();
        noResultText.setVisibility(View.GONE);
    }

    private void searchServer(final String text) {
        if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getString(R.string.network_not_found));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        HttpRequestHelper requestHelper = new HttpRequestHelper();
        requestHelper.sendGetRequest(WeatherApiUrls.buildSearchAddressUrl(text), "SEARCH_ADDRESS", true,
                new ResponseCallback() {
                    @Override
                    public void onResponse(boolean isSuccess, Object response) {
                        if (isFinishing()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        if (!text.equals(keyword)) {
                            return;
                        }
                        SearchAddress searchAddress = null;
                        if (isSuccess) {
                            searchAddress = GsonHelper.fromJson(String.valueOf(response), SearchAddress.class);
                        }
                        onSearchResult(searchAddress);
                    }
                });
    }

    /**
     * Adds the server's hits after the local ones, leaving out names already listed.
     */
    private void onSearchResult(SearchAddress searchAddress) {
        ArrayList<Address> addresses = findLocalCities(keyword);
        if (searchAddress != null && searchAddress.results != null) {
            for (SearchAddressEntity entity : searchAddress.results) {
                boolean listed = false;
                for (Address address : addresses) {
                    if (address.getFormatted_address().equalsIgnoreCase(entity.address_name)) {
                        listed = true;
                        break;
                    }
                }
                if (!listed) {
                    addresses.add(toAddress(entity.address_name, entity.country_name, entity.latitude, entity.longitude));
                }
            }
        }
        showResults(addresses);
        if (addresses.isEmpty()) {
            noResultText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected synchronized void onLeaveScreen() {
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);

        LinearLayout statusBarOverlay = findViewById(R.id.status_bar_overlay);
        LinearLayout.LayoutParams paramsOverlay = (LinearLayout.LayoutParams) statusBarOverlay
                .getLayoutParams();
        // Sizes the overlay view to the system status bar height so the layout below it is not
        // covered.
        paramsOverlay.height = StatusBarUtils.getStatusBarHeight(this);
        statusBarOverlay.setLayoutParams(paramsOverlay);

        List<LocalCity> cities = ApplicationModules.getInstants().getLocalCities(this);
        if (cities != null) {
            localCities = cities;
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position, boolean isList) {
        // Saves the tapped place; MyLocationActivity reloads the saved list on RESULT_OK.
        Preference.addAddress(getContext(), results.get(position));
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }
}
