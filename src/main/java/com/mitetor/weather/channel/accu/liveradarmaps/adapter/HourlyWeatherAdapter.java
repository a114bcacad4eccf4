/*
 * Binds a list of hourly forecast entries to list rows, one DataHour per row. getView inflates a
 * row once, caches its child views in an HourlyViewHolder stored as the row's tag, and on each
 * call fills the time, date, temperatures, wind, precipitation, humidity, cloud cover, UV index,
 * pressure, icon and wind direction from the entry at that position. The temperature unit and the
 * clock format are fixed at construction. Wind speed, precipitation and pressure units are read
 * from PreferenceHelper on every bind, so a changed preference shows once the rows are rebound.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.fragments.HomeWeatherFragment;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.DataHour;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.DateFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HourlyWeatherAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, resolve strings and read the unit preferences.
     */
    private Activity activity;
    /**
     * Held by reference, not copied, so edits to the caller's list reach the adapter; it must be
     * non-null, since getCount and getItem call it directly.
     */
    private ArrayList<DataHour> hours;
    /**
     * Passed unchanged to DateFormatter with each timestamp for the time and date labels.
     */
    private int timeZoneOffset = 0;
    /**
     * When true, temperatures are shown as stored with an F label; when false, they go through
     * AppUtils.convertTemperature and get a C label.
     */
    private boolean fahrenheit;
    private boolean use12HourFormat;

    public HourlyWeatherAdapter(Activity activity,
                               ArrayList<DataHour> hours,
                               String timeZone,
                               int timeZoneOffset,
                               boolean fahrenheit,
                               boolean unusedFlag,
                               boolean use12HourFormat) {
        this.activity = activity;
        this.hours = hours;
        this.timeZoneOffset = timeZoneOffset;
        this.fahrenheit = fahrenheit;
        this.use12HourFormat = use12HourFormat;
    }

    public int getCount() {
        return this.hours.size();
    }


    public Object getItem(int position) {
        return this.hours.get(position);
    }


    public long getItemId(int position) {
        // The id is the row position, so it follows the slot rather than the entry.
        return position;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        HourlyViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // children are looked up once; a recycled row returns its cached holder through getTag.
        if (convertView == null) {
            holder = new HourlyViewHolder();
            LayoutInflater vi = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_list_details_wethear, null);
            holder.timeText = (TextView) v.findViewById(R.id.tvTimeHour);
            holder.dateText = (TextView) v.findViewById(R.id.tvDateHourly);
            holder.humidityText = (TextView) v.findViewById(R.id.tvHumidity);
            holder.precipitationText = (TextView) v.findViewById(R.id.tvPrecipitation);
            holder.windSpeedText = (TextView) v.findViewById(R.id.tvWidSpeed);
            holder.precipProbabilityText = (TextView) v.findViewById(R.id.tvPrecipProbability);
            holder.uvIndexText = (TextView) v.findViewById(R.id.tvUvIndex);
            holder.windChillText = (TextView) v.findViewById(R.id.tvWillChill);
            holder.dewPointText = (TextView) v.findViewById(R.id.tvDewPoint);
            holder.cloudCoverText = (TextView) v.findViewById(R.id.tvCloudCover);
            holder.pressureText = (TextView) v.findViewById(R.id.tvPressure);
            holder.weatherIcon = (ImageView) v.findViewById(R.id.ivWeather);
            holder.temperatureText = (TextView) v.findViewById(R.id.tvTemperature);
            TextView minimumTemperatureText = (TextView) v.findViewById(R.id.tvMinTemperature);
            TextView maximumTemperatureText = (TextView) v.findViewById(R.id.tvMaxTemperature);
            holder.windDirectionText = (TextView) v.findViewById(R.id.tvWindDrect);
            holder.dayText = (TextView) v.findViewById(R.id.tvDay);
            holder.temperatureUnitText = v.findViewById(R.id.tvTypeTemperature);
            holder.temperatureLayout = v.findViewById(R.id.llTemperature);
            holder.minMaxTemperatureLayout = v.findViewById(R.id.llMinMaxTemperature);
            holder.blurView = v.findViewById(R.id.img_blur);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (HourlyViewHolder) v.getTag();
        }
        // Visibilities are set on every bind, so new and recycled rows look the same whatever the
        // layout's defaults are.
        holder.blurView.setVisibility(View.GONE);
        holder.dateText.setVisibility(View.VISIBLE);
        DataHour hour = (DataHour) getItem(position);

        holder.dayText.setVisibility(View.GONE);
        holder.temperatureLayout.setVisibility(View.VISIBLE);
        holder.minMaxTemperatureLayout.setVisibility(View.GONE);
        if (fahrenheit) {
            // Dew point, apparent temperature and temperature are rounded half up by Math.round,
            // so 72.5 shows as 73 and -0.5 shows as 0.
            holder.dewPointText.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(hour.getDewPoint())));
            holder.windChillText.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(hour.getApparentTemperature())));
            holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
            holder.temperatureUnitText.setText("F");
        } else {
            holder.dewPointText.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(AppUtils.convertTemperature(hour.getDewPoint()))));
            holder.windChillText.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(AppUtils.convertTemperature(hour.getApparentTemperature()))));
            holder.temperatureText.setText(String.valueOf(Math.round(AppUtils.convertTemperature(hour.getTemperature()))));
            holder.temperatureUnitText.setText("C");
        }

        // Unit 1 shows the stored speed unchanged with a mi/h label. Unit 0, the default when the
        // preference is unset, goes through AppUtils.mphToKmh, and any other value goes through
        // AppUtils.mphToMps; each result is rounded to a whole number.
        int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", this.activity, 0);
        if (windSpeedUnit == 0) {
            holder.windSpeedText.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(AppUtils.mphToKmh(hour.getWindSpeed())) + " " + activity.getString(R.string.distance_km));
        } else if (windSpeedUnit == 1) {
            holder.windSpeedText.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(hour.getWindSpeed()) + " " + "mi/h");
        } else {
            holder.windSpeedText.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(AppUtils.mphToMps(hour.getWindSpeed())) + " " + activity.getString(R.string.distance_mpers));
        }

        int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", activity, 0);
        if (precipitationUnit == 0) {
            // The pattern drops trailing zeros and keeps at most six decimals, so 0.25 prints as
            // 0.25 and 2.0 prints as 2.
            @SuppressLint("DefaultLocale") DecimalFormat decimalFormat = new DecimalFormat("#.######");
            holder.precipitationText.setText(activity.getString(R.string.details_weather_precipitation) + " " + decimalFormat.format(AppUtils.precipitationToMm(hour.getPrecipIntensity()))
                    + " " + activity.getString(R.string.mm_str));
        } else {
            // The stored intensity is printed with exactly four decimals, so 0.1 prints as 0.1000;
            // String.format uses the default locale, so the decimal separator may be a comma.
            @SuppressLint("DefaultLocale") String value = String.format("%.4f", hour.getPrecipIntensity());
            holder.precipitationText.setText(activity.getString(R.string.details_weather_precipitation) + " " + value + " " + activity.getString(R.string.inch_str));
        }
        if (!use12HourFormat) {
            // Hour time is in epoch seconds; getTime is a long, so the product by 1000 is taken
            // in long arithmetic and does not overflow.
            holder.timeText.setText(DateFormatter.formatMillis(hour.getTime() * 1000, this.timeZoneOffset, "HH:mm"));
        } else {
            // Every period in the formatted time is removed, so a day-period marker written as
            // p.m. becomes pm.
            holder.timeText.setText(DateFormatter.formatMillis(hour.getTime() * 1000, this.timeZoneOffset, "hh:mm a").replaceAll("\\.", ""));
        }

        // The same epoch-second timestamp, scaled to milliseconds, feeds the date label.
        holder.dateText.setText(DateFormatter.formatLongDate(hour.getTime() * 1000, this.timeZoneOffset, activity));
        // Cloud cover and humidity are stored as fractions and shown as rounded percentages; for
        // example, 0.456 becomes 46%.
        holder.cloudCoverText.setText(activity.getText(R.string.lbl_cloud_cover) + " " + Math.round(hour.getCloudCover() * 100.0d) + "%");
        holder.humidityText.setText(activity.getString(R.string.details_weather_humidity) + " " + Math.round(hour.getHumidity() * 100.0d) + "%");
        // Any exception in this block falls back to the generic probability label, which separates
        // the label and the value with a space instead of a colon.
        try {
            // The snow check ignores case and skips a null type; any other type, including none,
            // gets the rain label.
            if (hour.getPrecipType() != null && hour.getPrecipType().toLowerCase().equals("snow")) {
                holder.precipProbabilityText.setText(HomeWeatherFragment.snowChanceLabel + ": " + Math.round(hour.getPrecipProbability() * 100.0d) + "%");
            } else {
                holder.precipProbabilityText.setText(HomeWeatherFragment.rainChanceLabel + ": " + Math.round(hour.getPrecipProbability() * 100.0d) + "%");
            }
        } catch (Exception e) {
            holder.precipProbabilityText.setText(activity.getText(R.string.precip_probability_str) + " " + Math.round(hour.getPrecipProbability() * 100.0d) + "%");
        }
        holder.uvIndexText.setText(activity.getString(R.string.uv_index_str) + " " + hour.getUvIndex());
        // Pressure defaults to unit 1, which shows the stored value rounded with an hPa label.
        // Unit 0 uses AppUtils.toMmHg, unit 2 uses AppUtils.toAtm and any other value uses
        // AppUtils.toMbar, each printed as the helper returns it, without rounding.
        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", this.activity, 1);

        if (pressureUnit == 0) {
            holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + AppUtils.toMmHg(hour.getPressure()) + " " + activity.getString(R.string.mmhg_str));

        } else if (pressureUnit == 1) {
            holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + Math.round(hour.getPressure()) + " " + activity.getString(R.string.hpa_str));

        } else if (pressureUnit == 2) {
            holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + AppUtils.toAtm(hour.getPressure()) + " " + activity.getString(R.string.atm_str));

        } else {
            holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " + AppUtils.toMbar(hour.getPressure()) + " " + activity.getString(R.string.mbar_str));

        }
        // AppUtils maps the entry's icon code to a drawable resource and its bearing to a
        // direction text.
        holder.weatherIcon.setImageResource(AppUtils.getWeatherIcon(hour.getIcon()));
        holder.windDirectionText.setText(activity.getString(R.string.details_weather_wind_direct) + " " + AppUtils.getWindDirection(hour.getWindBearing(), this.activity));

        return v;
    }

    /**
     * Holds a row's child views so that binding skips repeated findViewById calls; as an inner
     * class, each instance also refers to the adapter.
     */
    public class HourlyViewHolder {
        TextView timeText;
        TextView dateText;
        View blurView;
        TextView humidityText;
        TextView precipitationText;
        TextView windSpeedText;
        TextView precipProbabilityText;
        TextView uvIndexText;
        TextView windChillText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        ImageView weatherIcon;
        TextView temperatureText;
        TextView windDirectionText;
        TextView dayText;
        TextView temperatureUnitText;
        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;
    }
}
