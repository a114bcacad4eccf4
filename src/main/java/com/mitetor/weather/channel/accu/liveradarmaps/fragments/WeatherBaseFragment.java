/*
 * Gives the app's fragments a shared base that supplies every weather and request callback as an
 * empty default, reads the unit and time-format settings, and joins the shared weather observer
 * lists between onCreate and onDestroy. Subclasses override only the callbacks they need, as
 * HourlyForecastFragment does with onSuccess and onError.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.activities.BaseActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestCallback;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestType;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.AdConfig;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.WeatherEventRegistrar;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.WeatherListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.daily.DailyWeatherListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.current.CurrentWeatherListener;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.listener.alert.AlertWeatherListener;

public class WeatherBaseFragment extends Fragment implements WeatherListener, RequestCallback, Response.ErrorListener, CurrentWeatherListener, DailyWeatherListener, AlertWeatherListener {
    /**
     * Set once when the fragment object is built, from whatever MainActivity.getInstance returns
     * at that moment.
     */
    public MainActivity mainActivity = MainActivity.getInstance();
    /**
     * The empty-string prefix turns a null message into the text "null" instead of failing.
     */
    public void showToast(String message){
        Toast.makeText(MainActivity.getInstance(), ""+message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDistanceUnitChanged() {

    }

    @Override
    public void onError(RequestType type, int code, String message) {

    }

    @Override
    public void updateCurrentTime() {

    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onTimeFormatChanged() {

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String cacheKey) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    public boolean isTimeFormat12h() {
        // Settings are stored as strings. Only a value reading true, in any letter case, gives
        // true, so an unset key means false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H",this.getContext()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE",this.getContext()));
    }

    @Override
    public Context getContext() {
        return BaseActivity.getCurrentContext();
    }

    public boolean isKmDistance() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", this.getContext()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with three observer lists here; onDestroy removes the fragment from the same
        // three, so the two must stay paired.
        new WeatherEventRegistrar(this);
        AdConfig.currentWeatherObservers.register(this);
        AdConfig.alertWeatherObservers.register(this);
        AdConfig.dailyWeatherObservers.register(this);
    }


    @Override
    public void onDestroy() {
        AdConfig.currentWeatherObservers.unregister(this);
        AdConfig.alertWeatherObservers.unregister(this);
        AdConfig.dailyWeatherObservers.unregister(this);
        super.onDestroy();

    }
}
