/*
 * Broadcast receiver that, after a Wi-Fi scan completes, copies the scan results from
 * MonitorFragment's WifiManager into MainActivity.results.
 */
package app.brarovex.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.valrorio.brarovex.MainActivity;

import java.util.ArrayList;

public final class WifiScanReceiver extends BroadcastReceiver {
    /*
    WifiScanReceiver is called in response to completion of a Wi-Fi scan for APs.
     */
    @Override
    public final void onReceive(Context c, Intent intent) {
        Log.v("MainActivity", "new Wifi Scan Received.  Thread count "+Thread.activeCount());
        try {
            int permissionState = ContextCompat.checkSelfPermission(MainActivity.instance, "android.permission.ACCESS_FINE_LOCATION");
            // Without fine location permission, the previous results are kept unchanged.
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // A new ArrayList is built from the returned list, so readers hold their own snapshot.
            // Any exception is logged and leaves results as they were.
            MainActivity.results = new ArrayList(MonitorFragment.wifiManager.getScanResults());

            } catch (Exception x) {
            LogUtils.logError("error in WifiReceiver ", x, "MainActivity");
        }

        return;
    }

}
