/*
 * Walks the diagnosis chain stage by stage: each step makes one stage fail and checks the
 * two-digit code, then repairs that stage so the next one decides.
 */
package app.brarovex.core;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.valrorio.brarovex.MainActivity;
import com.valrorio.brarovex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisFragmentTest {

    static String diagnose(DiagnosisFragment diagnosis) {
        diagnosis.onStart();
        // onStart recomputes the result, and its first two characters are the stage code.
        return diagnosis.resultText.getText().toString().substring(0, 2);
    }

    @Test
    public void reportsTheFirstStageAlongTheChainThatFails() throws Exception {
        MainActivity activity = TestApp.start(true, TestApp.wifi()).get();
        DiagnosisFragment diagnosis = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof DiagnosisFragment) diagnosis = (DiagnosisFragment) page;
        }
        MonitorFragment monitor = MainActivity.scanController;
        // -90 dBm fails the first stage; -60 passes it for the later steps.
        monitor.rssi = -90;
        assertEquals("01", diagnose(diagnosis));
        monitor.rssi = -60;
        // A link speed of 6 Mbps fails stage 2; 72 passes it.
        monitor.linkSpeed = 6;
        assertEquals("02", diagnose(diagnosis));
        monitor.linkSpeed = 72;
        // a slow gateway ping fails the gateway stage, a fast one passes it
        monitor.pingResults = new long[]{0, 40};
        assertEquals("03", diagnose(diagnosis));
        monitor.pingResults = new long[]{0, 1};
        MonitorFragment.wanPingResults = new long[]{0, 150};
        assertEquals("04", diagnose(diagnosis));
        MonitorFragment.wanPingResults = new long[]{0, 20};
        // -1 in both directions, meaning no iperf rate, gives 05.
        MonitorFragment.iperfUplinkResults[1] = -1;
        MonitorFragment.iperfDownlinkResults[1] = -1;
        assertEquals("05", diagnose(diagnosis));
        MonitorFragment.iperfUplinkResults[1] = 50;
        // Uplink 50 with downlink 1.5 gives 06, and 50 both ways passes every stage, giving 99.
        MonitorFragment.iperfDownlinkResults[1] = 1.5;
        assertEquals("06", diagnose(diagnosis));
        MonitorFragment.iperfDownlinkResults[1] = 50;
        assertEquals("99", diagnose(diagnosis));
    }
}
