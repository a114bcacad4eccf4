/*
 * Drives the home screen's back handling in three presses. The first closes an open drawer. The
 * second shows the exit dialog and, once never show again is ticked and the negative button
 * pressed, leaves the activity running. The third finishes it.
 */
package com.mitetor.weather.channel.accu.liveradarmaps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.chanel.lib.RateDialogActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.fragments.NavigationDrawerFragment;
import com.mitetor.weather.channel.accu.liveradarmaps.fragments.NavigationDrawerFragmentTest;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBackTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void backClosesDrawerThenAsksThenFinishesOnceNeverShowAgainIsTicked() throws Exception {
        // Past the first launches, on which the rate prompt comes first.
        RuntimeEnvironment.getApplication().getSharedPreferences(RateDialogActivity.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putInt(RateDialogActivity.KEY_LAUNCH_TIMES, 3).commit();
        // The launch count is written before startHome, so the home screen sees it when it starts.
        MainActivity home = NavigationDrawerFragmentTest.startHome();

        // Opened without animation, so the drawer is open at once.
        NavigationDrawerFragment.drawerLayout.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        // computeScroll steps the drawer's scroller; 50 rounds of 20 ms give one second of looper
        // time for the closing slide.
        for (int i = 0; i < 50; i++) { // the frames that slide the drawer out
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            NavigationDrawerFragment.drawerLayout.computeScroll();
        }
        assertFalse(NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START));

        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.cb_never_show_again).performClick();
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(home.isFinishing());

        // With never show again stored, the test expects this press to finish the activity with no
        // dialog in between.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
