/*
 * Drives the home screen and its navigation drawer under Robolectric. Each test starts from
 * startHome, which finishes first-run setup and builds MainActivity from the intent that setup
 * started. openHome pumps the main looper until the visible pager page shows an integer
 * temperature, and pageText reads a TextView from that page. The tests then click drawer controls
 * and check the stored preference, the page, or the intent the click started, while the rule's
 * server answers the weather requests.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.StubServerRule;
import com.mitetor.weather.channel.accu.liveradarmaps.activities.NotificationSettingTest;
import com.mitetor.weather.channel.accu.liveradarmaps.activities.SettingActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.AdConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /** First-run setup (Done), then the home screen it opens, settled on a page with weather. */
    public static MainActivity startHome() throws Exception {
        SettingActivity setup = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Done on the setup screen launches home; the shadow only records that launch, so the test
        // builds the activity itself from the recorded intent.
        setup.findViewById(R.id.tvDone).performClick();
        return openHome(shadowOf(setup).getNextStartedActivity());
    }

    public static MainActivity openHome(Intent intent) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Polls at most 250 times with 20 ms sleeps, about five seconds; the pattern takes an
        // optional minus and digits, so "-3" passes but "" does not, and the method returns even
        // if no match ever came.
        for (int i = 0; i < 250 && !pageText(home, R.id.tvTemperature).matches("-?\\d+"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return home;
    }

    /** A text of the page the pager shows. */
    public static String pageText(MainActivity home, int id) {
        ViewPager pager = home.getPager();
        if (pager == null || pager.getAdapter() == null) return "";
        // For the current position the adapter hands back a Fragment whose view holds the ids;
        // with no pager, adapter or view yet the answer is "", which openHome's pattern rejects,
        // so polling goes on.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        return page == null ? "" : ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void fahrenheitToggleInDrawerChangesShownTemperature() throws Exception {
        MainActivity home = startHome();
        int celsius = Integer.parseInt(pageText(home, R.id.tvTemperature));

        home.findViewById(R.id.tgTemperature).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", home));
        int fahrenheit = Integer.parseInt(pageText(home, R.id.tvTemperature));
        // The 5.0 keeps the fraction, and the delta is one degree: a shown 20 gives 20 * 9 / 5.0 +
        // 32 = 68, so any Fahrenheit from 67 to 69 passes.
        assertEquals(celsius * 9 / 5.0 + 32, fahrenheit, 1.0);
    }

    @Test
    public void temperatureListenerReachesRegisteredDrawerAndPage() throws Exception {
        MainActivity home = startHome();
        String celsius = pageText(home, R.id.tvTemperature);

        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", home);
        // The preference is written before the static listener fires, so the drawer and page
        // registered with it refresh from the new unit.
        AdConfig.temperatureListener.onSettingChanged();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((ToggleButton) home.findViewById(R.id.tgTemperature)).isChecked());
        assertTrue(!celsius.equals(pageText(home, R.id.tvTemperature)));
    }

    @Test
    public void unitSettingsFromDrawerShowMbarOnPage() throws Exception {
        MainActivity home = startHome();
        home.findViewById(R.id.ll_unit_settings).performClick();
        Intent reset = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), reset.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, reset).setup().get();
        settings.findViewById(R.id.layout_pressure_setting).performClick();
        ArrayList<View> mbar = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains "mbar", ignoring case; the first
        // match is clicked, and no match makes get(0) throw.
        settings.getWindow().getDecorView().findViewsWithText(mbar, "mbar", View.FIND_VIEWS_WITH_TEXT);
        mbar.get(0).performClick();
        settings.findViewById(R.id.tvDone).performClick();

        Intent back = shadowOf(settings).getNextStartedActivity();
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0); // back to, not onto, home
        MainActivity again = openHome(back);
        assertTrue(pageText(again, R.id.tvPressure).endsWith("mbar"));
    }

    /** Turned on after the day's three slots have passed, the daily notifications start tomorrow. */
    @Test
    public void dailyNotificationsTurnedOnInEveningStartTomorrow() throws Exception {
        MainActivity home = startHome();
        // evening() leaves the default zone changed and returns the one it replaced; the finally
        // restores it even if the click throws, so later tests keep the device zone.
        TimeZone device = NotificationSettingTest.evening();
        try {
            home.findViewById(R.id.tg_alarm).performClick();
        } finally {
            TimeZone.setDefault(device);
        }
        NotificationSettingTest.assertRemindersAhead(home);
    }

    @Test
    public void feedbackRowComposesMailToSupport() throws Exception {
        MainActivity home = startHome();
        home.findViewById(R.id.llfeedback).performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        // The click may start a chooser that wraps the mail in EXTRA_INTENT, or the mail intent
        // itself; both shapes end in the same mail intent.
        Intent mail = started.hasExtra(Intent.EXTRA_INTENT)
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        assertEquals(AdConfig.APP_SUPPORT_MAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(home.getString(R.string.feedback_mail_sub_str)));
    }
}
