package com.mitetor.weather.channel.accu.liveradarmaps.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitetor.weather.channel.accu.liveradarmaps.models.FamousCity;
import com.mitetor.weather.channel.accu.liveradarmaps.models.LocalCity;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's store: the address list, the saved weather and the city tables. Weather is kept as
 * JSON in preference files of its own, by the address key "lat,lng" or, for the weather of a given
 * time, by "lat,lng,time" with the time in Unix seconds.
 */
public class ApplicationModules {

    /**
     * Flag for PreferenceHelper.saveKeyWeatherDataCurAllChange: the current location's weather
     * must be fetched again (3 means all addresses).
     */
    public static final int IS_NEED_UPDATE_CURRENT = 1;

    private static final String WEATHER_DATA = "WEATHER_DATA";
    private static final String HOURLY_WEATHER_DATA = "HOURLY_WEATHER_DATA";
    private static final String CITY_DATA = "CITY_DATA";
    private static final long ONE_DAY_SECONDS = 24 * 60 * 60;

    private static ApplicationModules instance;
    private final Gson gson = new Gson();

    private ApplicationModules() {
    }

    public static synchronized ApplicationModules getInstants() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    /**
     * The pager's addresses: while KEY_CURRENT_LOCATION is on, the current address comes first
     * (an entry without geometry until a location is known), then the saved addresses. Never null.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> addresses = new ArrayList<>();
        if (new PreferenceHelper().getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            Address currentAddress = getCurrentAddress(context);
            if (currentAddress == null) {
                currentAddress = new Address();
            }
            currentAddress.isCurrentAddress = true;
            addresses.add(currentAddress);
        }
        List<Address> savedAddresses = Preference.getAddressList(context);
        if (savedAddresses != null) {
            addresses.addAll(savedAddresses);
        }
        return addresses;
    }

    /**
     * The last detected location, or null before the first detection.
     */
    public static Address getCurrentAddress(Context context) {
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
        }.getType(), context);
    }

    /**
     * The key the address's weather is saved under, "lat,lng".
     */
    public static String getAddressId(Address address) {
        return AppUtils.buildLocationKey(address.getGeometry().getLocation().getLat(),
                address.getGeometry().getLocation().getLng());
    }

    /**
     * The weather saved under the key, or null.
     */
    public WeatherEntity getWeatherData(Context context, String key) {
        return read(context, WEATHER_DATA, key);
    }

    public void saveWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        write(context, WEATHER_DATA, key, weatherEntity);
    }

    /**
     * The weather saved for the place and time (Unix seconds), or null.
     */
    public WeatherEntity getHourlyWeatherData(Context context, double lat, double lng, long time) {
        return read(context, HOURLY_WEATHER_DATA, lat + "," + lng + "," + time);
    }

    public void saveHourlyWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        write(context, HOURLY_WEATHER_DATA, key, weatherEntity);
    }

    /**
     * Drops the weather saved for times more than a day in the past.
     */
    public void clearOldDataOfHourlyWeather(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(HOURLY_WEATHER_DATA, Context.MODE_PRIVATE);
        long oldest = System.currentTimeMillis() / 1000 - ONE_DAY_SECONDS;
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (Long.parseLong(entry.getKey().substring(entry.getKey().lastIndexOf(',') + 1)) < oldest) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    /**
     * Adds the cities to the famous-city table.
     */
    public void insertFamousCity(Context context, List<FamousCity> cities) {
        List<FamousCity> table = readList(context, "FAMOUS_CITY", new TypeToken<List<FamousCity>>() {
        });
        table.addAll(cities);
        context.getSharedPreferences(CITY_DATA, Context.MODE_PRIVATE).edit()
                .putString("FAMOUS_CITY", gson.toJson(table)).apply();
    }

    /**
     * Adds the cities to the local-city table.
     */
    public void insertLocalCities(Context context, List<LocalCity> cities) {
        List<LocalCity> table = getLocalCities(context);
        table.addAll(cities);
        context.getSharedPreferences(CITY_DATA, Context.MODE_PRIVATE).edit()
                .putString("LOCAL_CITY", gson.toJson(table)).apply();
    }

    /**
     * The local-city table, empty until cities are inserted.
     */
    public List<LocalCity> getLocalCities(Context context) {
        return readList(context, "LOCAL_CITY", new TypeToken<List<LocalCity>>() {
        });
    }

    private <T> List<T> readList(Context context, String table, TypeToken<List<T>> type) {
        String json = context.getSharedPreferences(CITY_DATA, Context.MODE_PRIVATE).getString(table, null);
        return json == null ? new ArrayList<T>() : gson.<List<T>>fromJson(json, type.getType());
    }

    private WeatherEntity read(Context context, String file, String key) {
        String json = context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
        return json == null ? null : gson.fromJson(json, WeatherEntity.class);
    }

    private void write(Context context, String file, String key, WeatherEntity weatherEntity) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                .putString(key, gson.toJson(weatherEntity)).apply();
    }
}
