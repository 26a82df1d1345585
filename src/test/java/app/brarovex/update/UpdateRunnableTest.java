/*
 * Drives the monitor loop of a started app through Robolectric's main looper and checks what it
 * writes: MonitorFragment's texts and row colours, ping and iperf results measured on this
 * machine, and one CSV record per poll. The results live in static fields of MainActivity and
 * MonitorFragment that TestApp.start resets, so each test calls it before reading them.
 */
package app.brarovex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import app.brarovex.core.MonitorFragment;

import com.valrorio.brarovex.MainActivity;
import com.valrorio.brarovex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateRunnableTest {

    /**
     * The cast requires the row's background to be a plain ColorDrawable; any other drawable
     * throws here.
     */
    static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /**
     * The count is the header plus the records, since split drops a trailing empty string and a
     * final newline adds no line.
     */
    static int csvLines() {
        return MainActivity.sbLogCsv.toString().split("\n").length;
    }

    @Test
    public void monitorShowsTheConnectionWithColouredRowsAndChart() throws Exception {
        MainActivity activity = TestApp.start(true, TestApp.wifi()).get();
        TestApp.poll(1);
        // The values come from the properties file through TestApp.standInWifi and are shown with
        // their units.
        assertEquals("72 Mbps", MonitorFragment.linkSpeedText.getText().toString());
        assertEquals("-61 dBm", MonitorFragment.rssiText.getText().toString());
        assertEquals("6", MonitorFragment.channelText.getText().toString());
        assertEquals("127.0.0.1", MonitorFragment.ipText.getText().toString());
        // Only the start is compared because a ping time is appended to the gateway text once a
        // reply arrives.
        assertTrue(MonitorFragment.gatewayText.getText().toString().startsWith("127.0.0.2"));
        assertEquals("\"SurveyNet\" AA:BB:CC:00:00:01", MonitorFragment.bssidText.getText().toString());
        // Both rows are green at -61 dBm and 72 Mbps.
        assertEquals(Color.parseColor("#ff00ff00"), background(MonitorFragment.rssiRow));
        assertEquals(Color.parseColor("#ff00ff00"), background(MonitorFragment.linkSpeedRow));
        // no speed test yet
        assertEquals(Color.parseColor("#ffff0000"), background(MonitorFragment.iperfRow));
        // bestApView compares the connected AP's -61 with the strongest AP seen in the scan, -55
        // on channel 36.
        assertEquals(-61, MainActivity.scanController.bestApView.thisApRssi);
        assertEquals(-55, MainActivity.scanController.bestApView.bestApRssi);
    }

    @Test
    public void pingsAndAnIperfRateArriveFromThisMachine() throws Exception {
        Process server = TestApp.iperfServer();
        try {
            // The host is written before start, so it is in the shared preferences when the app
            // begins polling.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("iperfhost_a", "127.0.0.2").commit();
            MainActivity activity = TestApp.start(true, TestApp.wifi()).get();
            // This puts the system iperf3 where the app looks for its iperf binary, so the uplink
            // test can run.
            TestApp.linkIperf(activity);
            MonitorFragment monitor = MainActivity.scanController;
            // Pings and iperf take real time, so waitFor advances the looper alongside real
            // sleeps. Index 1 of each array holds the value the texts show, and TestApp.start sets
            // it to -1. Waiting for uplinkUpdated to clear lets the text checks below read the
            // finished result.
            TestApp.waitFor(() -> MonitorFragment.wanPingResults[1] >= 0 && monitor.pingResults[1] >= 0
                    && MonitorFragment.iperfUplinkResults[1] > 0 && !monitor.iperfTask.running && !monitor.uplinkUpdated);
            assertTrue(MonitorFragment.wanPingResults[1] >= 0 && monitor.pingResults[1] >= 0);
            assertEquals("127.0.0.2", MainActivity.reachableTarget);
            // Two spaces separate the gateway address from its ping time.
            assertEquals("127.0.0.2  ping " + monitor.pingResults[1] + " ms", MonitorFragment.gatewayText.getText().toString());
            assertEquals(MonitorFragment.wanPingResults[1] + " ms", MonitorFragment.pingText.getText().toString());
            assertEquals("up " + MonitorFragment.iperfUplinkResults[1] + " Mbps", MonitorFragment.iperfText.getText().toString());
            assertTrue(MonitorFragment.uplinkProgress.getProgress() > 0);
        } finally {
            // The server is killed and awaited even when an assertion fails, so it no longer holds
            // port 5001 for the next test.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void eachPollAppendsARecordAndStopHoldsTheTestsUntilRun() throws Exception {
        MainActivity activity = TestApp.start(true, TestApp.wifi()).get();
        // the header and the record of the first poll
        assertEquals(2, csvLines());
        TestApp.poll(2);
        assertEquals(4, csvLines());

        // The first click pauses polling and relabels the button run, so the two polls that follow
        // add no record.
        MonitorFragment.stopButton.performClick();
        assertEquals("run", MonitorFragment.stopButton.getText().toString());
        TestApp.poll(2);
        assertEquals(4, csvLines());

        // A second click restores stop, and polling resumes with one record per 2 s poll.
        MonitorFragment.stopButton.performClick();
        assertEquals("stop", MonitorFragment.stopButton.getText().toString());
        TestApp.poll(1);
        assertEquals(5, csvLines());
    }
}
