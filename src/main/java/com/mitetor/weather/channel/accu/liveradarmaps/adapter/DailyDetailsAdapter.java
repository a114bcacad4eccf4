/*
 * Fills a list of daily forecast rows from a list of DataDay records, one row per day, and
 * converts each reading into the units chosen in shared preferences. getView inflates a row only
 * when no recycled view is offered, and keeps the row's child views in a DetailsViewHolder stored
 * as the view's tag. Every field and visibility is rewritten on each call, so a reused row shows
 * nothing from its previous day. The temperature unit comes from the constructor, while the wind,
 * precipitation and pressure units are read from preferences on every bind.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.fragments.HomeWeatherFragment;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.DataDay;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.DateFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DailyDetailsAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Held as passed in, with no copy; getCount and getItem read it on every call, so it must be
     * non-null for the life of the adapter.
     */
    private ArrayList<DataDay> days;
    /**
     * Used only for dateText through AppUtils.formatDate; offsetMillis below is used only for
     * hourText through DateFormatter.formatLongDate.
     */
    private String timeZone = "";
    private int offsetMillis = 0;
    private boolean useFahrenheit;

    /**
     * With useFahrenheit true, temperatures are shown as delivered, and with false each one goes
     * through AppUtils.convertTemperature; useDayDate and blurAlerts are accepted but not kept.
     */
    public DailyDetailsAdapter(Activity activity, ArrayList<DataDay> days, String timeZone, int offsetMillis, boolean useFahrenheit, boolean useDayDate, boolean blurAlerts) {
        this.activity = activity;
        this.days = days;
        this.timeZone = timeZone;
        this.offsetMillis = offsetMillis;
        this.useFahrenheit = useFahrenheit;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Two view types are declared, but every position returns 0, so all rows share one recycling
     * pool and every recycled view is the layout inflated in getView.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list rather than a
        // particular day.
        return position;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(final int position, View convertView, ViewGroup parent) {
        DetailsViewHolder holder ;
        // A null convertView means no row is free for reuse, so the layout is inflated and each
        // child is looked up once; later binds take the cached holder from the tag instead.
        if (convertView == null) {
             holder = new DetailsViewHolder();
            LayoutInflater mInflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_list_details_wethear, null);
              holder.hourText = (TextView ) convertView.findViewById(R.id.tvTimeHour);
              holder.dateText = (TextView ) convertView.findViewById(R.id.tvDateHourly);
              holder.humidityText = (TextView ) convertView.findViewById(R.id.tvHumidity);
              holder.precipText = (TextView ) convertView.findViewById(R.id.tvPrecipitation);
              holder.windSpeedText = (TextView ) convertView.findViewById(R.id.tvWidSpeed);
              holder.precipChanceText = (TextView ) convertView.findViewById(R.id.tvPrecipProbability);
              holder.uvIndexText = (TextView ) convertView.findViewById(R.id.tvUvIndex);
              holder.windChillText = (TextView ) convertView.findViewById(R.id.tvWillChill);
              holder.dewPointText = (TextView ) convertView.findViewById(R.id.tvDewPoint);
              holder.cloudCoverText = (TextView ) convertView.findViewById(R.id.tvCloudCover);
              holder.pressureText = (TextView ) convertView.findViewById(R.id.tvPressure);
              holder.weatherIcon = (ImageView) convertView.findViewById(R.id.ivWeather);
              holder.temperatureText = (TextView ) convertView.findViewById(R.id.tvTemperature);
              holder.minTempText = (TextView ) convertView.findViewById(R.id.tvMinTemperature);
              holder.maxTempText = (TextView ) convertView.findViewById(R.id.tvMaxTemperature);
              holder.windDirectionText = (TextView ) convertView.findViewById(R.id.tvWindDrect);
              holder.dayText = (TextView ) convertView.findViewById(R.id.tvDay);
            TextView currTempText = (TextView) convertView.findViewById(R.id.tvTypeTemperature);
              holder.temperatureLayout = (LinearLayout ) convertView.findViewById(R.id.llTemperature);
              holder.minMaxLayout = (LinearLayout ) convertView.findViewById(R.id.llMinMaxTemperature);
              holder.blurImage =  convertView.findViewById(R.id.img_blur);

            convertView.setTag(holder);

        }
        else {
             holder = (DetailsViewHolder) convertView.getTag();

            Log.d("holder", convertView.getTag()+"");
        }

        // Visibilities are reset on every bind because a recycled row keeps whatever state its
        // last day left: the blur overlay and the single-temperature block are hidden, and the
        // date, day and min/max block are shown.
        holder.blurImage.setVisibility(View.GONE);
        holder.dateText.setVisibility(View.VISIBLE);
        DataDay day = (DataDay) getItem(position);
        holder.dayText.setVisibility(View.VISIBLE);
        holder.temperatureLayout.setVisibility(View.GONE);
        holder.minMaxLayout.setVisibility(View.VISIBLE);
        // Math.round gives the nearest whole degree, so 71.6 shows as 72; the wind chill line uses
        // the day's maximum apparent temperature.
        if (useFahrenheit) {
            holder.windChillText.setText(activity.getText(R.string.details_weather_wind_chill)+" "+ String.valueOf((Math.round(day.getApparentTemperatureMax()))));
            holder.dewPointText.setText(activity.getString(R.string.DewPoint)+": "+ String.valueOf((Math.round(day.getDewPoint()))));
            holder.maxTempText.setText(String.valueOf((Math.round(day.getTemperatureMax()))));
            holder.minTempText.setText(String.valueOf((Math.round(day.getTemperatureMin()))));
        } else {
            holder.windChillText.setText(activity.getText(R.string.details_weather_wind_chill)+" "+ String.valueOf(Math.round(AppUtils.convertTemperature(day.getApparentTemperatureMax()))));
            holder.dewPointText.setText(activity.getString(R.string.DewPoint)+": "+String.valueOf(Math.round(AppUtils.convertTemperature(day.getDewPoint()))));
            holder.maxTempText.setText(String.valueOf(Math.round(AppUtils.convertTemperature(day.getTemperatureMax()))));
            holder.minTempText.setText(String.valueOf(Math.round(AppUtils.convertTemperature(day.getTemperatureMin()))));
        }
        // Wind unit index, default 0: 0 converts with mphToKmh and labels km, 1 shows the raw
        // value as mi/h, and any other index converts with mphToMps, so the raw value is treated
        // as miles per hour.
        int unitIndex = PreferenceHelper.getIntSPR("key_wind_speed_unit", activity, 0);
        if (unitIndex == 0) {
            holder.windSpeedText.setText(activity.getString(R.string.details_weather_wind_speed) + " " + (Math.round(AppUtils.mphToKmh(day.getWindSpeed()))) + " " + activity.getString(R.string.distance_km));
        } else {
            if (unitIndex == 1) {
                holder.windSpeedText.setText(activity.getString(R.string.details_weather_wind_speed) + " " + (Math.round(day.getWindSpeed())) + " mi/h");
            } else {
                holder.windSpeedText.setText(activity.getString(R.string.details_weather_wind_speed) + " " + (Math.round(AppUtils.mphToMps(day.getWindSpeed()))) + " " + activity.getString(R.string.distance_mpers));
            }
        }
        // Precipitation index, default 0: 0 converts with precipitationToMm and prints up to six
        // decimals with no trailing zeros (2.5 as 2.5, 3.0 as 3); any other index prints the raw
        // intensity in inches with exactly four decimals, so 0.12 shows as 0.1200.
        unitIndex = PreferenceHelper.getIntSPR("key_precipitation_unit", activity, 0);
        if (unitIndex == 0) {
            DecimalFormat num = new DecimalFormat("#.######");
            holder.precipText.setText(activity.getString(R.string.details_weather_precipitation) + " " + num.format(AppUtils.precipitationToMm(day.getPrecipIntensity())) + " " + activity.getString(R.string.mm_str));
        } else {
            holder.precipText.setText(activity.getString(R.string.details_weather_precipitation) + " " + String.format("%.4f", day.getPrecipIntensity()) + " " + activity.getString(R.string.inch_str));
        }
        // Cloud cover and humidity arrive as fractions, so 0.374 × 100 = 37.4 is rounded to 37%.
        holder.cloudCoverText.setText(activity.getText(R.string.lbl_cloud_cover)+" "+Math.round(day.getCloudCover() * 100d) + "%");
        // day.getTime() is in seconds: formatDate gets it as is, together with the time zone,
        // while formatLongDate gets it multiplied by 1000 into milliseconds, together with the
        // offset.
        String date = AppUtils.formatDate(day.getTime(), timeZone, activity);
        holder.dayText.setText("");
        holder.dateText.setText(date);
        holder.hourText.setText(DateFormatter.formatLongDate(day.getTime() * 1000l, offsetMillis, activity));
        // Set hunidity
        holder.humidityText.setText(activity.getString(R.string.details_weather_humidity) + " " + Math.round(day.getHumidity() * 100) + "%");
        // The snow label is used only when the type is non-null and equals snow, ignoring case. If
        // anything in this block throws, the row falls back to the resource label with a space
        // instead of a colon; 0.35 shows as 35%.
        try {
            if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
                // Set snow chance
                holder.precipChanceText.setText(HomeWeatherFragment.snowChanceLabel+": "+(Math.round(day.getPrecipProbability() * 100)) + "%");
            } else {
                // Set precip probability
                holder.precipChanceText.setText(HomeWeatherFragment.rainChanceLabel+": "+(Math.round(day.getPrecipProbability() * 100)) + "%");
            }
        } catch (Exception ex) {
            // Set precip probability
            holder.precipChanceText.setText(activity.getText(R.string.precip_probability_str) + " " + (Math.round(day.getPrecipProbability() * 100)) + "%");
        }
        holder.uvIndexText.setText(activity.getString(R.string.uv_index_str) + " " + day.getUvIndex());
        // Pressure index defaults to 1 (hPa), unlike the other settings: 0 gives mmHg, 1 the raw
        // value rounded with hPa, 2 atm, and any other index mbar; converted values are printed as
        // AppUtils returns them, without rounding here.
        unitIndex = PreferenceHelper.getIntSPR("key_pressure_unit", activity, 1);
        if (unitIndex == 0) {
            holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + AppUtils.toMmHg(day.getPressure()) + " " + activity.getString(R.string.mmhg_str));
        } else {
            if (unitIndex == 1) {
                holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + Math.round(day.getPressure()) + " " + activity.getString(R.string.hpa_str));
            } else if (unitIndex == 2) {
                holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + AppUtils.toAtm(day.getPressure()) + " " + activity.getString(R.string.atm_str));
            } else {
                holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + AppUtils.toMbar(day.getPressure()) + " " + activity.getString(R.string.mbar_str));
            }
        }
        // The single-temperature text is hidden on every row, so only the min and max values set
        // above show a temperature.
        holder.temperatureText.setVisibility(View.GONE);
        holder.weatherIcon.setImageResource(AppUtils.getWeatherIcon(day.getIcon()));
        holder.windDirectionText.setText(activity.getString(R.string.details_weather_wind_direct) + " " + AppUtils.getWindDirection(day.getWindBearing(), activity));
        return convertView;
    }


    /**
     * Holds the child views of one inflated row; because it is stored as the row's tag,
     * findViewById runs only when a row is first inflated.
     */
    public class DetailsViewHolder {

        TextView hourText;
        TextView dateText;
        TextView humidityText;
        TextView precipChanceText;
        TextView precipText;
        TextView windSpeedText;
        TextView windChillText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        TextView uvIndexText;
        ImageView weatherIcon;
        TextView temperatureText;
        TextView minTempText;
        TextView maxTempText;
        TextView windDirectionText;
        TextView dayText;
        LinearLayout temperatureLayout;
        LinearLayout minMaxLayout;
        /**
         * Kept as a plain View, since the only call made on it is setVisibility.
         */
        View blurImage;
    }



}
