/*
 * Builds a drop-down menu that lists the available radar types in a two-column grid and marks the
 * saved type. It loads the types and the saved selection before it creates the adapter, because
 * the adapter receives the selected type as a value when it is built. It also serves as the
 * adapter's listener. When a row is tapped, it saves the type, updates the highlight and forwards
 * the choice to a separate outer listener interface from the radar activity package.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities.radar.dropmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitetor.weather.channel.accu.liveradarmaps.activities.radar.adapter.RadarTypeAdapter;
import com.mitetor.weather.channel.accu.liveradarmaps.base.BaseLayout;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.radar.RadarType;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.radartypes.RadarTypeSelector;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarDropMenu extends BaseLayout implements RadarTypeListener {
    private Context context;
    private View rootView;
    private RadarTypeAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * This one list instance is shared with the adapter. loadRadarTypes refills it in place, so
     * the adapter sees the new contents.
     */
    private List<RadarType> radarTypes = new ArrayList<>();
    private com.mitetor.weather.channel.accu.liveradarmaps.activities.radar.RadarTypeListener listener;
    private String selectedType = "";

    public RadarDropMenu(Context context, com.mitetor.weather.channel.accu.liveradarmaps.activities.radar.RadarTypeListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        initView();
    }

    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarTypeSelector.selectRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);

        // Fall back to the first available type when none has been saved yet
        if (selectedType.isEmpty()) {
            // When nothing is saved, this relies on the selector returning at least one type. The
            // first type is then saved, so later menus open with the same selection.
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void setUpRecycler() {
        // The selected type is passed here as a String value. Later changes must reach the adapter
        // through setSelectedType.
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);

        recyclerView = rootView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    public void initView() {
        // The layout is inflated with no parent and then added. Layout attributes on the inflated
        // root are therefore not resolved against this view.
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);

        loadRadarTypes();

        setUpRecycler();
    }

    @Override
    public void onTypeSelected(RadarType radarType) {
        // With no network, the tap only shows a toast. The selection, the saved preference and the
        // highlight all stay as they were, and the outer listener is not called.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        // The choice is saved first, then the highlight is refreshed, and only then is the outer
        // listener notified.
        selectedType = radarType.type;
        PreferenceHelper.setRadarType(context, selectedType);
        adapter.setSelectedType(selectedType);
        listener.onRadarTypeSelected(radarType);
    }
}
