/*
 * Binds a RecyclerView of hourly forecast cells from a list of DataHour records; each cell shows a
 * weather icon, a rounded temperature and a formatted time. onCreateViewHolder inflates a cell and
 * looks up its views once in HourViewHolder, then onBindViewHolder fills that cell for each
 * position. Taps and touches on a cell go to the two listeners given at construction, and each
 * call is skipped when its listener is null.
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

import java.util.ArrayList;

public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.HourViewHolder> {
    private int offsetMillis = 0;
    /**
     * hideExtras stays false unless the eight-argument constructor sets it; the other two flags
     * are assigned by both constructors.
     */
    private boolean use12Hour, useFahrenheit, hideExtras = false;
    private ArrayList<DataHour> hours;
    private OnItemTouchListener touchListener;

    public class HourViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView temperatureText;
        public ImageView iconImage;
        private LinearLayout hourLayout;
        private TextView degreeSymbol;

        public HourViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tvHourItem);
            temperatureText = (TextView) itemView.findViewById(R.id.tvTemperature);
            iconImage = (ImageView) itemView.findViewById(R.id.ivIconHourly);
            hourLayout = (LinearLayout) itemView.findViewById(R.id.ll_hour);
            degreeSymbol = itemView.findViewById(R.id.degree_symbol);
         }
    }

    private OnIconClickListener clickListener;

    /**
     * useFahrenheit true shows temperatures unconverted, as delivered in Fahrenheit; the context
     * argument is not kept.
     */
    public HourlyForecastAdapter(Context context, ArrayList<DataHour> hours, int offsetMillis, boolean useFahrenheit, boolean use12Hour, OnIconClickListener clickListener, OnItemTouchListener touchListener) {
        this.offsetMillis = offsetMillis;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.useFahrenheit = useFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    /**
     * Same as the constructor above, except that disableTemperature true hides the temperature and
     * its degree symbol in every cell.
     */
    public HourlyForecastAdapter(Context context, ArrayList<DataHour> hours, int offsetMillis, boolean useFahrenheit, boolean use12Hour, OnIconClickListener clickListener, OnItemTouchListener touchListener, boolean disableTemperature) {
        this.offsetMillis = offsetMillis;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.useFahrenheit = useFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
        hideExtras = disableTemperature;
    }


    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new HourViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(HourViewHolder holder, final int position) {
        DataHour hour = hours.get(position);
        holder.iconImage.setImageResource(AppUtils.getWeatherIcon(hour.getIcon()));
        // Math.round gives whole degrees, so 18.5 shows as 19; with useFahrenheit false the value
        // first goes through AppUtils.convertTemperature.
        if (useFahrenheit) {
            holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            holder.temperatureText.setText(String.valueOf(Math.round(AppUtils.convertTemperature(hour.getTemperature()))));
        }
        // Both branches set visibility explicitly because holders are recycled and must not keep
        // the state of an earlier cell.
        if(hideExtras){
            holder.temperatureText.setVisibility(View.GONE);
            holder.degreeSymbol.setVisibility(View.GONE);
        }else{
            holder.temperatureText.setVisibility(View.VISIBLE);
            holder.degreeSymbol.setVisibility(View.VISIBLE);
        }
        // Hour times are in seconds, hence × 1000 into milliseconds before the offset is applied;
        // in 12-hour mode periods are stripped, so 07:00 p.m. becomes 07:00 pm.
        if (!use12Hour) {
            holder.timeText.setText(DateFormatter.formatMillis(hour.getTime() * 1000l, offsetMillis, "HH:mm"));
        } else {
            holder.timeText.setText(DateFormatter.formatMillis(hour.getTime() * 1000l, offsetMillis,  "hh:mm a").replaceAll("\\.", ""));
        }
        // Listeners are replaced on every bind; the click passes false as its second argument and
        // no position.
        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onIconClick(v, false);
                }
            }
        });
        // Passes on the position captured at bind time and returns false, leaving the event
        // unconsumed so the click listener still fires.
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(touchListener!=null){
                    touchListener.onItemTouch(v, position);
                }
                return false;
            }
        });

    }

}
