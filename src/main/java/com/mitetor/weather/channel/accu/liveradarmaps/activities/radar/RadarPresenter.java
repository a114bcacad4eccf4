/*
 * Supplies the radar screen with its address and unit settings. The activity builds it, attaches
 * its view and calls start, which first pushes an AppSettings of temperature and wind units to the
 * view and then the address. Both steps call back into the view synchronously.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities.radar;

import android.content.Context;

import com.mitetor.weather.channel.accu.liveradarmaps.base.BasePresenter;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.models.AppSettings;
import com.mitetor.weather.channel.accu.liveradarmaps.models.WindSpeed;
import com.utility.DebugLog;
import com.mitetor.weather.channel.accu.liveradarmaps.radartypes.WeatherParamUnits;

public class RadarPresenter extends BasePresenter<RadarView> {

    private String address = "";
    private Context context;
    private AppSettings settings;

    private String temperatureUnit     = "";
    private String windSpeedUnit       = "";

    /**
     * Only the context and the address are kept.
     */
    RadarPresenter(Context context, String address, Double lat, Double lng) {
        this.context = context;
        this.address = address;
    }

    private void notifyAddress() {
        try {
            if (address != null) {
                // Runs inside the try, so a failure to reach the view is logged rather than
                // thrown.
                getView().showAddress(address);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * The temperature unit is F or C. The wind unit is the WindSpeed name of the saved setting.
     */
    private void loadSettings() {
        if (AppUtils.isFahrenheit(context)) {
            temperatureUnit = "F";

        } else
            temperatureUnit = "C";

        windSpeedUnit = WeatherParamUnits.windSpeedUnit(context);

        settings = new AppSettings(temperatureUnit, windSpeedUnit);

        if (getView() != null) {
            getView().applySettings(settings);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Must be called after setView, since both steps deliver their results through getView.
     */
    void start() {
        loadSettings();
        notifyAddress();
    }
}
