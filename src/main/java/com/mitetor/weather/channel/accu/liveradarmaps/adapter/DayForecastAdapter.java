/*
 * Shows daily forecast rows with a date label, a weather icon and min/max temperatures. When
 * useFahrenheit is set the raw values are shown; otherwise they are passed through
 * AppUtils.convertTemperature first. Values are rounded, and whole values from 0 to 9 get a
 * leading zero. Taps are split: the row layout goes to OnIconClickListener, and the date text goes
 * to OnItemClickListener with the position. The date is underlined only when that item listener
 * exists.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.DataDay;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.OnIconClickListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.OnItemClickListener;

import java.util.ArrayList;

public class DayForecastAdapter extends RecyclerView.Adapter<DayForecastAdapter.DayViewHolder> {
    protected Context context;
    private ArrayList<DataDay> days;
    private String timeZone;
    private boolean useFahrenheit;
    private OnIconClickListener dayClickListener;
    private OnItemClickListener itemListener;

    public DayForecastAdapter(Context context, ArrayList<DataDay> days, String timeZone, boolean useFahrenheit, OnIconClickListener dayClickListener, OnItemClickListener itemListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.useFahrenheit = useFahrenheit;
        this.dayClickListener = dayClickListener;
        this.itemListener = itemListener;

    }

    @Override
    public int getItemCount() {
        return days.size();
    }


    @Override
    public void onBindViewHolder(final DayViewHolder holder, final int position) {
        final DataDay data = days.get(position);
        // Unlike DailyForecastAdapter, getTime() is passed here without multiplying by 1000L,
        // through the formatDate overload that takes a Context.
        String day = AppUtils.formatDate(data.getTime(), timeZone, context);
        // The date is wrapped in <u> and parsed as HTML only when itemListener is set, which is
        // also the only case where tapping the date does anything.
        if (itemListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and up the legacy mode is passed as the fromHtml flags argument.
                holder.dayText.setText(Html.fromHtml("<u>" + day + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                // Below API 24 the one-argument fromHtml is used.
                holder.dayText.setText(Html.fromHtml("<u>" + day + "</u>"));
            }
        } else {
            holder.dayText.setText(day);
        }
        holder.iconView.setImageResource(AppUtils.getWeatherIcon(data.getIcon()));

        // Both scales are rounded up front for the range checks, and the text rounds the raw value
        // again, which gives the same number. For example, 7.4 rounds to 7, passes the 0 to 9
        // check and shows as 07; -3.6 rounds to -4 and shows as -4; 12.5 rounds to 13.
        long maxFahrenheit = Math.round(data.getTemperatureMax());
        long minFahrenheit = Math.round(data.getTemperatureMin());
        long maxCelsius = Math.round(AppUtils.convertTemperature(data.getTemperatureMax()));
        long minCelsius = Math.round(AppUtils.convertTemperature(data.getTemperatureMin()));
        if (useFahrenheit) {
            // Only 0 through 9 get padding, so negative values keep their minus sign with no zero
            // in front.
            if (minFahrenheit < 10 && minFahrenheit >= 0) {
                holder.minTempText.setText("0" + Math.round(data.getTemperatureMin()));
            } else {
                holder.minTempText.setText(Math.round(data.getTemperatureMin()) + "");
            }
            if (maxFahrenheit < 10 && maxFahrenheit >= 0) {
                holder.maxTempText.setText("0" + Math.round(data.getTemperatureMax()));
            } else {
                holder.maxTempText.setText(Math.round(data.getTemperatureMax()) + "");
            }
        } else {
            // A converted max of 4.6 rounds to 5 and shows as 05. This branch writes max before
            // min, but each view is still set exactly once per bind.
            if (maxCelsius < 10 && maxCelsius >= 0) {
                holder.maxTempText.setText("0" + Math.round(AppUtils.convertTemperature(data.getTemperatureMax())));
            } else {
                holder.maxTempText.setText(Math.round(AppUtils.convertTemperature(data.getTemperatureMax())) + "");
            }

            if (minCelsius < 10 && minCelsius >= 0) {
                holder.minTempText.setText("0" + Math.round(AppUtils.convertTemperature(data.getTemperatureMin())));
            } else {
                holder.minTempText.setText(Math.round(AppUtils.convertTemperature(data.getTemperatureMin())) + "");
            }
        }
        // Row taps always pass false to onIconClick and do nothing when dayClickListener is null.
        holder.dayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dayClickListener != null) dayClickListener.onIconClick(view, false);
            }
        });
        // Date taps report the position captured at bind time, together with false.
        holder.dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null)
                    itemListener.onItemClick(view, position, false);
            }
        });
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the stored context field.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(itemView);
    }

    /**
     * Caches the five views of an item_day row for reuse across binds.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public TextView minTempText;
        public TextView maxTempText;
        public ImageView iconView;
        public RelativeLayout dayLayout;

        public DayViewHolder(View v) {
            super(v);
            dayText = (TextView) v.findViewById(R.id.tvDayItem);
            minTempText = (TextView) v.findViewById(R.id.tvMinTemperature);
            maxTempText = (TextView) v.findViewById(R.id.tvMaxTemperature);
            iconView = (ImageView) v.findViewById(R.id.ivIconDay);
            dayLayout = (RelativeLayout) v.findViewById(R.id.rl_day);
        }
    }
}
