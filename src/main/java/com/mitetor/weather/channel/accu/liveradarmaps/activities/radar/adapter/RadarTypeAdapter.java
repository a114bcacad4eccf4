/*
 * Shows radar types as drop-menu rows and highlights the row whose type matches the selected type:
 * that row gets the active icon, the active background and black text, and every other row gets
 * the normal icon and white text. Tapping a row only passes its RadarType to the listener. The
 * adapter never changes the selection on its own; the owner must call setSelectedType. The list is
 * stored by reference, so the owner's changes to it appear once the adapter is notified.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities.radar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitetor.weather.channel.accu.liveradarmaps.activities.radar.dropmenu.RadarTypeListener;
import com.mitetor.weather.channel.accu.liveradarmaps.models.radar.RadarType;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.ViewHolder>{
    private List<RadarType> radarTypes;
    private Context context;
    private String selectedType;
    private RadarTypeListener listener;

    public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Every row is rebound because a change of selection affects at least two rows, the old one
     * and the new one.
     */
    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RadarType radarType = radarTypes.get(position);
        holder.titleText.setText(radarType.title);

        // The match ignores case, so a type of "rain" is highlighted when the selected type is
        // "Rain". A null selectedType makes the check false, so no row is highlighted.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The click listener is set again on every bind and captures this position's RadarType. A
        // recycled holder therefore always reports the item it currently shows, not one it showed
        // earlier.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTypeSelected(radarType);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView iconView;
        ViewGroup container;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_type_map_radar);
            iconView = itemView.findViewById(R.id.iv_type_map_radar);
            container = itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
