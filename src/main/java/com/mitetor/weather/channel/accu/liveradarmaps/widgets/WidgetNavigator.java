/*
 * Keeps each home-screen widget pointed at one entry of the app's saved address list and steps
 * that choice forwards or backwards. The list is fetched fresh from ApplicationModules on every
 * call, and positions are plain indices into it, so a stored position can fall outside the list
 * after it shrinks; each method clamps or wraps it. The chosen index is written through
 * WidgetStateStore together with a location key built from the address's latitude and longitude.
 * The step methods then ask AppUtils to redraw the widgets.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.widgets;

import android.content.Context;

import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetNavigator {
    /**
     * give a address id then return it's weather data
     */
    public WeatherEntity getWeatherData(Context context, String addressId) {
        // The provider calls this from a background task, so the lookup runs off the main thread.
        return ApplicationModules.getInstants().getWeatherData(context, addressId);
    }

    /**
     * move to previous address, wrapping to the last one
     */
    public void moveToPreviousAddress(Context context, int appWidgetId) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        // load address position for widget
        int addressPosition = WidgetStateStore.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.logd("[" + appWidgetId + "]: " + addressPosition);
        if (!addressList.isEmpty()) {
            // Wraps to the last index when at the start or when the stored value is unset or
            // stale. Example with three addresses: a stored 0, -1 or 5 becomes 2; a stored 2
            // becomes 1.
            if (addressPosition <= 0 || addressPosition > addressList.size() - 1) {
                Address address = addressList.get(addressList.size() - 1);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId,
                        AppUtils.buildLocationKey(address.getGeometry().getLocation().getLat(),
                                address.getGeometry().getLocation().getLng()),
                        addressList.size() - 1);
            } else {
                addressPosition = addressPosition - 1;
                Address address = addressList.get(addressPosition);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId,
                        AppUtils.buildLocationKey(address.getGeometry().getLocation().getLat(),
                                address.getGeometry().getLocation().getLng()),
                        addressPosition);
            }
        }
        // Widgets are redrawn even when the list is empty and nothing was saved.
        AppUtils.refreshWidgets(context);
        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetStateStore.getWidgetAddressPosition(context, appWidgetId));
    }

    /**
     * load the address at the given position and save it for the widget
     * @param pos position to load address
     */
    public Address loadAddressForWidget(Context context, int pos, int appWidgetId) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (!addressList.isEmpty()) {
            // Clamps instead of wrapping: with three addresses, -1 (no saved position) becomes 0
            // and 4 becomes 2. The clamped index is saved back, so later steps start from a valid
            // index.
            if (pos < 0) pos = 0;
            if (pos >= addressList.size()) pos = addressList.size() - 1;
            Address address = addressList.get(pos);

            WidgetStateStore.saveWidgetAddress(context, appWidgetId,
                    AppUtils.buildLocationKey(address.getGeometry().getLocation().getLat(),
                            address.getGeometry().getLocation().getLng()),
                    pos);

            return address;
        } else {
            // An empty list still records an entry with an empty key and position 0; the null
            // return makes the provider draw the empty layout.
            WidgetStateStore.saveWidgetAddress(context, appWidgetId, "", 0);
        }
        return null;
    }

    /**
     * move to next address, wrapping to the first one
     */
    public void moveToNextAddress(Context context, int appWidgetId) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        // load address position for widget
        int addressPosition = WidgetStateStore.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.logd("[" + appWidgetId + "]: " + addressPosition);
        if (!addressList.isEmpty()) {
            // The >= test also catches a stale index past the end. Example with three addresses: a
            // stored 2 or 7 wraps to 0, a stored 1 becomes 2, and an unset -1 reaches index 0
            // through the else branch.
            if (addressPosition >= addressList.size() - 1) {
                Address address = addressList.get(0);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId,
                        AppUtils.buildLocationKey(address.getGeometry().getLocation().getLat(),
                                address.getGeometry().getLocation().getLng()),
                        0);
            } else {
                addressPosition = addressPosition + 1;
                Address address = addressList.get(addressPosition);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId,
                        AppUtils.buildLocationKey(address.getGeometry().getLocation().getLat(),
                                address.getGeometry().getLocation().getLng()),
                        addressPosition);

            }

        }
        AppUtils.refreshWidgets(context);
        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetStateStore.getWidgetAddressPosition(context, appWidgetId));
    }
}
