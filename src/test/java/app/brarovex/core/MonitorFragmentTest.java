/*
 * Starts the app with location granted and the Wi-Fi values of stubs/wifi.properties, delivers a
 * scan broadcast and runs one poll. It then checks the CSV log collected in MainActivity.sbLogCsv
 * and the channel lookup MonitorFragment keeps per BSSID.
 */
package app.brarovex.core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.wifi.WifiManager;

import com.valrorio.brarovex.MainActivity;
import com.valrorio.brarovex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonitorFragmentTest {

    @Test
    public void csvRecordsKeepTheHeaderColumnsAndTheStrongestApOfEachBand() throws Exception {
        MainActivity activity = TestApp.start(true, TestApp.wifi()).get();
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        TestApp.poll(1);
        String[] lines = MainActivity.sbLogCsv.toString().split("\n");
        int columns = lines[0].split(",").length;
        assertEquals(27, columns);
        // The header is split twice. Without a limit its trailing empty field is dropped, giving
        // 27, while with -1 it counts one more, which the subtraction removes. Records, split with
        // -1, keep their empty trailing fields and must also come to 27.
        for (String line : lines) assertEquals(columns, line.split(",", -1).length - (line == lines[0] ? 1 : 0));
        String[] last = lines[lines.length - 1].split(",", -1);
        // Fields 17 to 20 of the last record hold BSSID, quoted SSID, RSSI and channel of the AP
        // on channel 6, and fields 22 to 25 hold the same for the AP on channel 36.
        assertEquals("AA:BB:CC:00:00:01,\"SurveyNet\",-61,6", String.join(",", java.util.Arrays.copyOfRange(last, 17, 21)));
        assertEquals("AA:BB:CC:00:00:02,\"SurveyNet\",-55,36", String.join(",", java.util.Arrays.copyOfRange(last, 22, 26)));
        assertEquals("6", last[13]);
        // The lookup takes a lower-case BSSID, as the scan results hold it, and gives 0 for an
        // address that is not among them.
        assertEquals(6, MonitorFragment.getCurrentChannel("aa:bb:cc:00:00:01"));
        assertEquals(0, MonitorFragment.getCurrentChannel("00:00:00:00:00:00"));
    }
}
