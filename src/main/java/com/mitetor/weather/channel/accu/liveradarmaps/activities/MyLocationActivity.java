/*
 * Lets the user manage saved weather locations: view the stored address list, toggle automatic
 * current-location detection, add locations through SearchLocationActivity and select addresses to
 * delete. The list is loaded from Preference into the addresses field and handed to a
 * SavedLocationAdapter. That adapter is rebuilt whenever the list is reloaded, and it calls back
 * through onItemClick and onDataChanged. Any change to the list or to the toggle sets
 * isListChanged and calls AppUtils.refreshWidgets. It also starts NotificationService
 * again when the ongoing notification preference is on. The activity finishes with RESULT_OK and
 * adds a change-marker extra when isListChanged is set; a tap on a row also returns that row's
 * formatted address.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaeger.library.StatusBarUtil;
import com.mitetor.weather.channel.accu.liveradarmaps.BuildFlags;
import com.mitetor.weather.channel.accu.liveradarmaps.adapter.SavedLocationAdapter;
import com.mitetor.weather.channel.accu.liveradarmaps.database.Preference;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.service.NotificationService;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AdLoader;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.StatusBarUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.AdConfig;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.OnItemClickListener;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class MyLocationActivity extends BaseActivity implements OnItemClickListener, SavedLocationAdapter.OnDataChangedListener {

    Toolbar toolbar;
    /**
     * Shared with each SavedLocationAdapter created here, so a position passed to onItemClick
     * indexes into this list. Every reload turns a null or empty stored list into a fresh empty
     * list, so later size checks never see null.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private RecyclerView locationList;
    /**
     * Passed to every new adapter. enableEditMode sets it to true, and the delete button clears it
     * when nothing is selected.
     */
    private boolean isEditMode = false;
    private boolean isCurrentLocation = false;
    /**
     * Set by any add, delete or toggle change and never cleared afterwards, so every later exit
     * carries the KEY_ADDRESS_LIST_BE_CHANGED extra.
     */
    private boolean isListChanged = false;
    private ImageView editButton;
    private ImageView deleteButton;
    private Context activityContext;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    private SavedLocationAdapter adapter;
    private LinearLayout addLocationLayout;
    private ToggleButton currentLocationToggle;
    private LinearLayout bannerEditLayout;

    /**
     * Refuses to leave when there would be nothing to forecast: no stored or in-memory addresses
     * and auto-detection off. For example, an empty list with KEY_CURRENT_LOCATION false only
     * shows a toast. With the toggle on, or with one saved address, the activity finishes with
     * RESULT_OK.
     */
    private void onBack() {
        // Reads the preference again instead of the field; the toggle listener keeps the two in
        // step.
        boolean isCurrentLocation = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        if ((Preference.getAddressList(getContext()) == null
                || (addresses != null && addresses.size() == 0)) && !isCurrentLocation) {
            Toast.makeText(getContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        } else {
            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_OK, resultIntent);
            if (isListChanged) {
                resultIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            finish();
            // Plays the reverse slide animation when leaving.
            overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
        }
    }

    /**
     * Does nothing if edit mode is already on, so repeated taps do not show the toast twice.
     * Otherwise it switches the adapter into selection mode and rebinds every row.
     */
    private void enableEditMode() {
        if (!isEditMode) {
            isEditMode = true;

            // Hide the edit button and show the delete button while in edit mode
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);

            UtilsLib.showToast(MyLocationActivity.this,
                    getString(R.string.lbl_select_addresses_to_delete));

            // Handles the case where no adapter exists yet; initViews normally creates one first.
            if (adapter == null) {
                adapter = new SavedLocationAdapter(this, addresses, isEditMode, this, this);
                locationList.setAdapter(adapter);
            } else {
                adapter.setEditMode(isEditMode);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Function initialize, bind UI View
     */
    private void initViews() {
        // A null or empty stored list becomes a fresh empty list, so the adapter and the size
        // checks always get a non-null list.
        addresses = Preference.getAddressList(this);
        if (addresses == null
                || (addresses != null && addresses.size() == 0)) {
            addresses = new ArrayList<>();
        }

        Address myLocation = null;
        if (addresses.size() > 0) {
            myLocation = addresses.get(0);
        }

        toolbar = findViewById(R.id.toolbar_edit);
        bannerEditLayout = findViewById(R.id.ll_banner_edit);

        addLocationLayout = findViewById(R.id.ll_add_location);
        currentLocationToggle = findViewById(R.id.tg_current_location);
        editButton = findViewById(R.id.iv_edit_location);
        deleteButton = findViewById(R.id.iv_delete_location);
        locationList = findViewById(R.id.rv_my_location);
        // The adapter starts in normal mode because isEditMode is still false at this point.
        adapter = new SavedLocationAdapter(this, addresses, isEditMode, this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        locationList.setLayoutManager(linearLayoutManager);
        locationList.setItemAnimator(new DefaultItemAnimator());
        locationList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Delete starts hidden; edit is shown at the end of this method when there are addresses.
        deleteButton.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        // Restores the auto-detection toggle and its label colour from the saved preference: white
        // when on, black when off.
        isCurrentLocation = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        currentLocationToggle.setChecked(isCurrentLocation);
        final TextView autoDetectionText = findViewById(R.id.auto_detection_text);

        if (isCurrentLocation) {
            autoDetectionText.setTextColor(Color.WHITE);
        } else {
            autoDetectionText.setTextColor(Color.BLACK);
        }

        // Each flip saves KEY_CURRENT_LOCATION and marks the list as changed so the caller
        // refreshes. It then updates the label colour and passes the change on to weather data,
        // location settings and the ongoing notification, in that order.
        currentLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyLocationActivity.this.isListChanged = true;
                if (isChecked) {
                    preferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true,
                            getContext());
                    isCurrentLocation = true;
                    autoDetectionText.setTextColor(Color.WHITE);
                } else {
                    preferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false,
                            getContext());
                    isCurrentLocation = false;
                    autoDetectionText.setTextColor(Color.BLACK);
                }

                PreferenceHelper.saveKeyWeatherDataCurAllChange(activityContext, 3);
                AppUtils.refreshWidgets(getContext());

                startNotificationServiceIfNeeded();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableEditMode();
            }
        });

        // With nothing selected, pressing delete leaves edit mode, hides the button and shows edit
        // again. With a selection, it opens the adapter's delete dialog.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (adapter.isSelectionEmpty()) {
                        isEditMode = false;
                        deleteButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.VISIBLE);
                        adapter.setEditMode(false);
                    } else {
                        adapter.showDeleteDialog(0);
                    }
                }
            }
        });

        addLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                // Request code 115 is matched in onActivityResult, which reloads the stored list
                // after a location is added.
                startActivityForResult(intent, 115);
            }
        });

        editButton.setVisibility(addresses.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void loadBanner() {
        // Load BANNER Ad
        AdLoader.attachBanner(bannerEditLayout, AdConfig.mainBanner);
    }

    /**
     * Starts the NotificationService if the ongoing notification setting is enabled.
     */
    private void startNotificationServiceIfNeeded() {
        // Starts the service only when the ongoing notification preference is on. Calling
        // startService on a service that is already running delivers a new start command, which
        // lets it refresh.
        if (preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            startService(new Intent(this, NotificationService.class));
        }
    }

    @Override
    public synchronized void onLeaveScreen() {
        onBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled searches and any other request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 115) {
                isListChanged = true;

                // Get list address to load again
                addresses = Preference.getAddressList(this);
                if (addresses == null
                        || (addresses != null && addresses.size() == 0)) {
                    addresses = new ArrayList<>();
                }

                // Carries the current selection into the rebuilt adapter, so checked rows survive
                // adding a location while in edit mode.
                List<String> selectedAddresses = new ArrayList<>();
                if (adapter != null) {
                    selectedAddresses = adapter.getSelectedAddresses();
                }

                // A new adapter is built because addresses now points to a freshly loaded list.
                adapter = new SavedLocationAdapter(MyLocationActivity.this, addresses, isEditMode,
                        this, this);
                adapter.setSelectedAddresses(selectedAddresses);
                locationList.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // With no locations left there is nothing to edit or delete, so both buttons are
                // hidden.
                if (addresses == null || (addresses != null && addresses.size() == 0)) {
                    editButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                }

                AppUtils.refreshWidgets(getContext());

                // Refresh notification if enabled
                startNotificationServiceIfNeeded();
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        activityContext = this;
        setContentView(R.layout.activity_history_location);

        LinearLayout statusBarOverlay = findViewById(R.id.status_bar_overlay);
        LinearLayout.LayoutParams paramsOverlay = (LinearLayout.LayoutParams) statusBarOverlay
                .getLayoutParams();
        // Sizes the overlay view to the system status bar height so the layout below it is not
        // covered.
        paramsOverlay.height = StatusBarUtils.getStatusBarHeight(this);
        statusBarOverlay.setLayoutParams(paramsOverlay);

        // Views must be bound before the banner load, because the banner goes into
        // bannerEditLayout.
        initViews();

        // A banner ad is requested only when the build flag allows it and a network connection
        // exists.
        if (BuildFlags.isBannerEnabled && UtilsLib.isNetworkConnect(getContext())) {
            loadBanner();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDataChanged() {
        // In edit mode the selected addresses were removed from storage only, so the list is
        // loaded again from storage (a fresh empty one when none is left) and the adapter rebuilt.
        if (isEditMode) {
            addresses = Preference.getAddressList(getContext());
            if (addresses == null || (addresses != null && addresses.size() == 0)) {
                addresses = new ArrayList<>();
            }
            adapter = new SavedLocationAdapter(this, addresses, isEditMode, this, this);
            locationList.setAdapter(adapter);
        }

        // Mark changed
        isListChanged = true;
        // Hides edit and delete once the last address is gone.
        if (addresses.size() == 0) {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }

        AppUtils.refreshWidgets(getContext());

        startNotificationServiceIfNeeded();
    }

    @Override
    public void onItemClick(View view, int position, boolean isList) {
        // Only taps on the location row produce a result; other views reported by the adapter are
        // ignored.
        if (view.getId() == R.id.ll_my_location) {
            Intent resultIntent = new Intent();
            if (isListChanged) {
                resultIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            // position indexes the activity's addresses list, which must be the same list the
            // adapter shows.
            resultIntent.putExtra("KEY_FORMATTED_ADDRESS", addresses.get(position).getFormatted_address());
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
