package com.mitetor.weather.channel.accu.liveradarmaps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void doneSavesUnitsAndOpensHome() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.tvDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", PreferenceHelper.getStringKey("KEY_REMEMBER", activity));
    }
}
