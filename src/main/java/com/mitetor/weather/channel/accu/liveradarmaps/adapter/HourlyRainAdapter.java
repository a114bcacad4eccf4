/*
 * Binds a RecyclerView of hourly precipitation cells from a list of DataHour records; each cell
 * shows the weather icon, the chance of precipitation with a rain or snow icon, and the time.
 * onCreateViewHolder inflates a cell and caches its views in RainHourViewHolder. onBindViewHolder
 * then fills each position and widens the time text for 12-hour clocks. The stored context is
 * needed during binding for the dp-to-pixel conversion.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.DataHour;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.DateFormatter;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.OnIconClickListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.OnItemTouchListener;
import com.utility.UtilsLib;

import java.util.ArrayList;

public class HourlyRainAdapter extends RecyclerView.Adapter<HourlyRainAdapter.RainHourViewHolder> {
    private int offsetMillis = 0;
    private boolean use12Hour = false;
    private ArrayList<DataHour> hours;
    protected Context context;
    private OnIconClickListener clickListener;
    private OnItemTouchListener touchListener;

    public class RainHourViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView rainChanceText;
        public ImageView iconImage;
        public ImageView rainIcon;
        private LinearLayout hourLayout;
        public LinearLayout rainChanceLayout;

        public RainHourViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tvHourItem);
            iconImage = (ImageView) itemView.findViewById(R.id.ivIconHourly);
            rainChanceText = (TextView) itemView.findViewById(R.id.tvRainChanceValue);
            rainIcon = (ImageView) itemView.findViewById(R.id.ivIconRainChance);
            hourLayout = itemView.findViewById(R.id.ll_hour);
            rainChanceLayout = itemView.findViewById(R.id.llRainChance);
        }
    }

    /**
     * useFahrenheit is accepted but not kept, since no temperature is shown; context must be
     * non-null because every bind converts dp widths with it.
     */
    public HourlyRainAdapter(Context context, ArrayList<DataHour> hours, int offsetMillis, boolean useFahrenheit, boolean use12Hour, OnIconClickListener clickListener, OnItemTouchListener touchListener) {
        this.context = context;
        this.offsetMillis = offsetMillis;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }


    @Override
    public RainHourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly, parent, false);
        return new RainHourViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RainHourViewHolder holder, final int position) {
        DataHour hour = hours.get(position);
        holder.iconImage.setImageResource(AppUtils.getWeatherIcon(hour.getIcon()));
        // Probability is a fraction, so 0.4 shows as 40%; the snow icon is used only for a
        // non-null type equal to snow, ignoring case. If anything here throws, the whole chance
        // block is hidden; on success it is made visible again because holders are recycled.
        try {
            // Set rain-snow chance
            holder.rainChanceText.setText((Math.round(hour.getPrecipProbability() * 100)) + "%");
            if (hour.getPrecipType() != null && hour.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }
        // The cast requires timeText to sit inside a LinearLayout. Width is 50dp for 24-hour text
        // and 70dp for the longer 12-hour text, which is also lowercased with periods removed, so
        // 07:00 P.M. becomes 07:00 pm; the params are reapplied on every bind.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.timeText.getLayoutParams();
        if (!use12Hour) {
            params.width = UtilsLib.convertDPtoPixel(context,50);
            holder.timeText.setText(DateFormatter.formatMillis(hour.getTime() * 1000l, offsetMillis, "HH:mm"));
        } else {
            params.width = UtilsLib.convertDPtoPixel(context,70);
            holder.timeText.setText(DateFormatter.formatMillis(hour.getTime() * 1000l, offsetMillis, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }
        holder.timeText.setLayoutParams(params);
        // The click passes false and no position, and it is skipped when no click listener was
        // given.
        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onIconClick(v, false);
                }
            }
        });
        // Passes on the position captured at bind time and returns false, so the event continues
        // on to the click listener.
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchListener.onItemTouch(v, position);
                return false;
            }
        });

    }
}
