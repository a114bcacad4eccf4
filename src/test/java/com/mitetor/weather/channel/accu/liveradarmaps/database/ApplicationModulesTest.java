/*
 * Checks two ApplicationModules paths on Robolectric's application context. The first is the
 * weather cache, written and read under a "lat,lng" string key. The second is getAddressList,
 * which puts the current address, stored separately under KEY_OBJECT_ADDRESS, ahead of the saved
 * places only while KEY_CURRENT_LOCATION is true.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationModulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void weatherIsReadBackUnderItsKey() {
        // Gson builds an entity holding only the time zone, which is enough to prove the round
        // trip.
        WeatherEntity entity = new Gson().fromJson("{\"timezone\":\"Europe/Paris\"}", WeatherEntity.class);
        ApplicationModules.getInstants().saveWeatherData(context, "48.85,2.35", entity);
        assertEquals("Europe/Paris", ApplicationModules.getInstants().getWeatherData(context, "48.85,2.35").getTimezone());
    }

    @Test
    public void currentAddressComesFirstOnlyWhileCurrentLocationIsOn() {
        Address saved = new Address();
        saved.setFormatted_address("Paris, France");
        Preference.addAddress(context, saved);
        Address current = new Address();
        current.setFormatted_address("Hanoi, Vietnam");
        PreferenceHelper.saveObjectSPR(current, "KEY_OBJECT_ADDRESS", context);

        // With the flag on, the list holds two entries: the current address first, marked
        // isCurrentAddress, then the saved place.
        new PreferenceHelper().saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        assertEquals(2, ApplicationModules.getAddressList(context).size());
        assertTrue(ApplicationModules.getAddressList(context).get(0).isCurrentAddress);
        assertEquals("Hanoi, Vietnam", ApplicationModules.getAddressList(context).get(0).getFormatted_address());

        // Turning the flag off drops the current address but keeps the saved one.
        new PreferenceHelper().saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        assertEquals(1, ApplicationModules.getAddressList(context).size());
        assertEquals("Paris, France", ApplicationModules.getAddressList(context).get(0).getFormatted_address());
    }
}
