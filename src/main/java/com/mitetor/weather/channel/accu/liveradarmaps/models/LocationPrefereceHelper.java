/*
 * Saves and reads one integer position through PreferenceHelper under the shared key "POSITION",
 * so getLocationPosition returns what setLocationPosition last stored.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.models;

import android.content.Context;

import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;

public class LocationPrefereceHelper {

    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR("POSITION", context);
    }

    public void setLocationPosition(int position, Context context) {
        PreferenceHelper.saveIntSPR("POSITION", position, context);
    }
}
