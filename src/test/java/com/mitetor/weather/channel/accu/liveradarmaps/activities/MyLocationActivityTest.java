/*
 * Robolectric tests of the My locations screen and of search-and-add, all run against the stub
 * server. Places are stored through Preference before any activity is built, so each screen starts
 * from that list. Results between activities are passed by hand with receiveResult, reusing the
 * intent the opening screen started. The checks cover the list adapter, the stored list, and the
 * home pager and drawer after a delete.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.StubServerRule;
import com.mitetor.weather.channel.accu.liveradarmaps.database.Preference;
import com.mitetor.weather.channel.accu.liveradarmaps.fragments.NavigationDrawerFragment;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Geometry;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Location;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J8, My locations, and J9, search and add. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Saves a named place with coordinates through Preference.addAddress, so screens built
     * afterwards include it.
     */
    private static void save(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.addAddress(RuntimeEnvironment.getApplication(), address);
    }

    /**
     * Reads the place text of the laid-out child at that index; this matches the adapter position
     * only while the first row is the first child.
     */
    private static String row(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tvInfoLocation)).getText().toString();
    }

    @Test
    public void deleteRemovesPlaceFromListAndPager() {
        save("Paris, France", 48.8566, 2.3522);
        save("Tokyo, Japan", 35.6762, 139.6503);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Two saved places and the ad page, plus two wrap-around pages, make 5.
        assertEquals(5, main.getPager().getAdapter().getCount());

        // The toolbar title opens My locations for result; that intent builds the screen below and
        // later carries the result back.
        main.findViewById(R.id.llTitleToolbar).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_my_location);
        // Row 0 is Paris, the first saved place; its delete icon asks for confirmation before
        // anything is removed.
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Tokyo, Japan", row(list, 0));

        // Back sets RESULT_OK; Robolectric does not deliver it, so it is handed to main together
        // with the screen's result intent.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // One place plus the ad page, each with its wrap-around mirror.
        assertEquals(4, main.getPager().getAdapter().getCount());
        assertEquals("Tokyo, Japan", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        // After the pager is rebuilt, the drawer is left unlocked.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void editModeDeletesSelectedPlaces() {
        save("Paris, France", 48.8566, 2.3522);
        save("Tokyo, Japan", 35.6762, 139.6503);
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        View edit = screen.findViewById(R.id.iv_edit_location);
        View delete = screen.findViewById(R.id.iv_delete_location);
        assertEquals(View.VISIBLE, edit.getVisibility());

        // Edit mode swaps the edit icon for the delete icon.
        edit.performClick();
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(View.VISIBLE, delete.getVisibility());
        RecyclerView list = screen.findViewById(R.id.rv_my_location);
        shadowOf(Looper.getMainLooper()).idle();
        // Marks row 0, Paris, for the delete below.
        list.getChildAt(0).findViewById(R.id.ll_my_location).performClick();
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete reaches the stored list as well as the adapter.
        assertEquals(1, Preference.getAddressList(screen).size());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Tokyo, Japan", row(list, 0));

        // Delete with nothing selected leaves edit mode.
        delete.performClick();
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(View.VISIBLE, edit.getVisibility());
    }

    @Test
    public void backWithNothingToShowIsRefusedOnce() {
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        // With no saved place, the first back is refused with a toast instead of closing the
        // screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(screen.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchAndTapAddsPlace() throws Exception {
        save("Paris, France", 48.8566, 2.3522);
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        screen.findViewById(R.id.ll_add_location).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, open).setup().get();
        ((EditText) search.findViewById(R.id.edt_search_location)).setText("tokyo");
        // Advances the looper 600 ms, so work that the typing posted with a delay of up to that
        // long gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView results = search.findViewById(R.id.lv_search_location);
        // Then waits up to 250 rounds, each with a 20 ms real sleep, for the server's reply to
        // fill the list.
        for (int i = 0; i < 250 && results.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Tokyo, Japan",
                ((TextView) results.getChildAt(0).findViewById(R.id.tv_info_location_search)).getText().toString());
        results.getChildAt(0).findViewById(R.id.ll_item_search).performClick();
        // Picking a result ends the search screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        // No data is passed back, yet the list then shows the new place, appended after Paris.
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rv_my_location);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Tokyo, Japan", row(list, 1));
    }
}
