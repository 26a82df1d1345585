/*
 * Sets up the pager and keeps app-wide state in static fields that fragments, tasks and tests read
 * directly. onCreate must run first: it sets instance, which loadPreferences needs, creates the
 * MonitorFragment kept in scanController, and registers the scan receiver that onDestroy
 * unregisters. Without location permission it shows a dialog whose OK button hands over to
 * PermissionRequestListener.
 */
package com.valrorio.brarovex;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.brarovex.core.MonitorFragment;
import app.brarovex.core.PermissionRequestListener;
import app.brarovex.core.WifiScanReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pager with the monitor, diagnosis and details pages, and the state they share.
 */
public class MainActivity extends FragmentActivity {
    public static MainActivity instance;
    public static FragmentManager fragmentManager;
    public static MonitorFragment scanController;
    public static Fragment detailsFragment;
    /**
     * Latest Wi-Fi scan results; UpdateRunnable looks here for the strongest level of the
     * connected SSID, so while the list is empty it reports -99.
     */
    public static List<ScanResult> results = new ArrayList<>();
    /**
     * One shared buffer: the details page shows it and the e-mail attachment holds its text.
     */
    public static StringBuilder sbLogCsv = new StringBuilder();
    public static String iperfHost = "";
    public static String iperfHost1 = "";
    public static String iperfHost2 = "";
    public static String emailCsv = "";
    public static String iperfVersion = "3";
    // An iperf run every 15 polls; IperfRunner keeps a rate fresh for 4000 ms per unit.
    public static String IPERF_FREQUENCY = "15";
    /**
     * Null until set elsewhere; UpdateRunnable starts the reachability check while it is null, and
     * starts pings and iperf runs once it is not.
     */
    public static String reachableTarget;
    public static final String[] requiredPermissions = {
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    public static final String aboutText = "Monitors the Wi-Fi link with live values, pings and iperf speed tests, diagnoses it and e-mails a CSV survey log.";

    /**
     * Registered in onCreate and unregistered in onDestroy; unregistering a receiver that was
     * never registered throws, so the two must stay paired.
     */
    public final WifiScanReceiver scanReceiver = new WifiScanReceiver();

    // Reads the settings that Preferences edits; unset ones are empty
    public static void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
        iperfHost = prefs.getString("iperfhost_a", "");
        iperfHost1 = prefs.getString("iperfhost_a1", "");
        iperfHost2 = prefs.getString("iperfhost_a2", "");
        emailCsv = prefs.getString("emailcsv_a", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        fragmentManager = getSupportFragmentManager();
        scanController = new MonitorFragment();
        setContentView(R.layout.activity_main);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new SectionsPagerAdapter(this, fragmentManager));
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Only the first entry, fine location, is checked.
        if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setMessage("The Wi-Fi scan needs location access.")
                    .setPositiveButton("OK", new PermissionRequestListener(this))
                    .show();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(scanReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Settings");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu holds one item, so any selection opens Preferences.
        startActivity(new Intent(this, Preferences.class));
        return true;
    }
}
