/*
 * Lists daily forecasts as rows with a short day name, a weather icon and a precipitation chance,
 * and reports row taps to OnItemClickListener with the row's position. The adapter holds the
 * caller's ArrayList of DataDay by reference and reads it on each bind. The timeZone is fixed at
 * construction and used for every day label. If reading the chance fails, the chance block of that
 * row is hidden instead of failing the bind.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.DataDay;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.OnItemClickListener;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DailyViewHolder> {

    private ArrayList<DataDay> days;
    private Context context;
    private String timeZone;
    private OnItemClickListener listener;

    public DailyForecastAdapter(Context context, ArrayList<DataDay> days, String timeZone, OnItemClickListener listener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        return days.size();
    }


    @Override
    public void onBindViewHolder(final DailyViewHolder holder, final int position) {
        DataDay data = days.get(position);
        // getTime() is multiplied by 1000L, so it is treated as seconds and handed on as
        // milliseconds; the L keeps the product in long arithmetic. The pattern EEE is passed for
        // the day label.
        String day = AppUtils.formatDate(data.getTime() * 1000L, timeZone, "EEE");
        holder.dayText.setText(day);
        holder.iconView.setImageResource(AppUtils.getWeatherIcon(data.getIcon()));

        // Any exception while filling the chance, such as one from getPrecipProbability or
        // getPrecipType, hides the whole chance layout for this row.
        try {
            // A probability of 0.456 becomes 45.6, rounds to 46 and shows as 46%.
            long probability = Math.round(data.getPrecipProbability() * 100.0);
            holder.rainChanceText.setText(probability + "%");
            // Case is ignored, so snow, Snow and SNOW all show the snow icon; a null type or any
            // other type shows the rain icon.
            if (data.getPrecipType() != null && data.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            // Set to visible on every successful bind because a recycled holder may still be
            // hidden from an earlier failed bind.
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }
        // The click handler captures this bind's position and always passes false. A null listener
        // makes taps do nothing.
        holder.dayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onItemClick(view, position, false);
            }
        });
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DailyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_daily, parent, false));
    }

    /**
     * Caches the six views of an item_daily row so binding does not look them up again.
     */
    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public ImageView iconView;
        public RelativeLayout dayLayout;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        public LinearLayout rainChanceLayout;

        public DailyViewHolder(View v) {
            super(v);
            dayText = (TextView) v.findViewById(R.id.tv_day_of_week);
            iconView = (ImageView) v.findViewById(R.id.iv_summary);
            dayLayout = (RelativeLayout) v.findViewById(R.id.rl_day_of_week);
            rainChanceText = (TextView) v.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = (ImageView) v.findViewById(R.id.ivIconRainChance);
            rainChanceLayout = (LinearLayout) v.findViewById(R.id.llRainChance);
        }
    }

}
