/*
 * Checks the activity around the monitor: the three pages of its ViewPager, the location
 * permission question and what happens before it is granted, the handling of a scan broadcast, and
 * the Settings item that opens Preferences. Each test starts through TestApp.start, which clears
 * the static lists and log that MainActivity keeps, so results from one test do not carry into the
 * next.
 */
package com.valrorio.brarovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.viewpager.widget.ViewPager;

import app.brarovex.core.DiagnosisFragment;
import app.brarovex.core.TestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsThreeTitledPagesWithTheMonitorFirst() throws Exception {
        MainActivity activity = TestApp.start(true, TestApp.wifi()).get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Titles are upper-case, and page 0 is the same MonitorFragment instance held in
        // MainActivity.scanController, so the static reference and the page are one object.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("MONITOR", pager.getAdapter().getPageTitle(0));
        assertEquals("DIAGNOSIS", pager.getAdapter().getPageTitle(1));
        assertEquals("DETAILS", pager.getAdapter().getPageTitle(2));
        assertSame(MainActivity.scanController, ((SectionsPagerAdapter) pager.getAdapter()).getItem(0));
        assertTrue(((SectionsPagerAdapter) pager.getAdapter()).getItem(1) instanceof DiagnosisFragment);
        assertTrue(((SectionsPagerAdapter) pager.getAdapter()).getItem(2) instanceof TestFragment);
        assertEquals(0, pager.getCurrentItem());
        // granted already: no question
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void asksForLocationAndIgnoresScansUntilGranted() throws Exception {
        // Passing false leaves location ungranted, so the activity shows a dialog at start.
        MainActivity activity = TestApp.start(false, TestApp.wifi()).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button makes the activity request the permissions. Robolectric records the
        // request without granting it, so the scan broadcast that follows must leave results
        // empty.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        TestApp.poll(1);
        // The requested permissions are compared, in order, with MainActivity.requiredPermissions.
        assertArrayEquals(MainActivity.requiredPermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(MainActivity.results.isEmpty());
    }

    @Test
    public void recordsScanResultsWhenTheScanBroadcastArrives() throws Exception {
        MainActivity activity = TestApp.start(true, TestApp.wifi()).get();
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        TestApp.poll(1);
        // All four scan entries are kept in file order, so scan2 is at index 1.
        assertEquals(4, MainActivity.results.size());
        assertEquals("aa:bb:cc:00:00:02", MainActivity.results.get(1).BSSID);
    }

    @Test
    public void settingsItemOpensSettingsWhoseSummariesFollowAnEdit() throws Exception {
        // Both preferences are written before start, so Preferences can show them as summaries
        // when it opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("iperfhost_a", "192.0.2.10").putString("emailcsv_a", "survey@example.org").commit();
        MainActivity activity = TestApp.start(true, TestApp.wifi()).get();
        // A PopupMenu supplies a real Menu for onCreateOptionsMenu to fill; the pager is only its
        // anchor.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.pager)).getMenu();
        activity.onCreateOptionsMenu(menu);
        MenuItem settings = menu.getItem(0);
        assertEquals("Settings", settings.getTitle());
        activity.onOptionsItemSelected(settings);
        // Robolectric records the started intent instead of launching it, so the screen is built
        // from that intent by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), started.getComponent().getClassName());

        Preferences preferences = Robolectric.buildActivity(Preferences.class, started).setup().get();
        assertEquals("192.0.2.10", preferences.iperfHostPref.getSummary());
        assertEquals("survey@example.org", preferences.emailCsvPref.getSummary());
        // The summary follows a later write to iperfhost_a1 without the screen being reopened.
        preferences.iperfHostPref1.getSharedPreferences().edit().putString("iperfhost_a1", "192.0.2.11").commit();
        assertEquals("192.0.2.11", preferences.iperfHostPref1.getSummary());
    }
}
