/*
 * Backs an AdapterView list of location search results. Each Address becomes a row showing its
 * formatted address, and a tap on the row's container calls OnItemClickListener with that row's
 * position. Rows are reused through the convertView and tag pattern, so inflation and view lookups
 * happen only when a row is first created.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.OnItemClickListener;

import java.util.ArrayList;

public class LocationSearchAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Address> addresses;
    private OnItemClickListener listener;

    public LocationSearchAdapter(Context context, ArrayList<Address> addresses, OnItemClickListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        // A null convertView means there is no row to reuse. The layout is inflated and its views
        // are stored in a SearchViewHolder set as the tag; a reused row reads that tag back.
        if (convertView == null) {
            holder = new SearchViewHolder();
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so the layout's root layout parameters are not resolved
            // against the parent here.
            convertView = mInflater.inflate(R.layout.item_search_location,
                    null);
            // Locate the views in the item layout
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_info_location_search);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_item_search);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }
        // Set the results into TextView
        Address address = addresses.get(position);
        holder.addressText.setText(address.getFormatted_address());
        // A new listener is set on every call, so a reused row reports its new position rather
        // than the old one.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position, false);
            }
        });
        return convertView;
    }

    public class SearchViewHolder {
        TextView addressText;
        LinearLayout container;
    }
}
