/*
 * Tests how IperfRunner parses iperf output lines into MonitorFragment's uplink and downlink rate
 * arrays, and full runs against a local iperf server or with a version that cannot start.
 */
package app.brarovex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrorio.brarovex.MainActivity;
import com.valrorio.brarovex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IperfRunnerTest {

    @Test
    public void parseRateKeepsEachDirectionWhileFresh() throws Exception {
        TestApp.start(true, TestApp.wifi());
        long now = System.currentTimeMillis();
        // The text after -R tells the direction; 941.2346 Mbits/sec is kept rounded to 3 decimals
        // as 941.235, and uplinkUpdated is set.
        IperfRunner.parseRate("[  5]   0.00-1.00   sec   112 MBytes   941.2346 Mbits/sec    0   1.2 MBytes    -R is false", now);
        assertEquals(941.235, MonitorFragment.iperfUplinkResults[1], 0);
        assertTrue(MainActivity.scanController.uplinkUpdated);
        IperfRunner.parseRate("[  5]   0.00-1.00   sec   104 KBytes   850.4 Kbits/sec    -R is true", now);
        // Kbits are divided by 1000: 850.4 becomes 0.8504, then 0.85 after rounding.
        assertEquals(0.85, MonitorFragment.iperfDownlinkResults[1], 0);
        // older than 4000 ms per unit of IPERF_FREQUENCY
        IperfRunner.parseRate("[  5]   0.00-1.00   sec   104 KBytes   850.4 Kbits/sec    -R is true", now - 61000);
        assertEquals(-1, MonitorFragment.iperfDownlinkResults[1], 0);
        // A line without a rate leaves the stored uplink value alone.
        IperfRunner.parseRate("Connecting to host 127.0.0.2, port 5001    -R is false", now);
        assertEquals(941.235, MonitorFragment.iperfUplinkResults[1], 0);
        IperfRunner.parseRate("[  5]   0.00-1.00   sec   112 MBytes   1.2345 Gbits/sec    -R is false", now);
        // Gbits are multiplied by 1000: 1.2345 becomes 1234.5.
        assertEquals(1234.5, MonitorFragment.iperfUplinkResults[1], 0);
    }

    @Test
    public void outputLinesFollowReverseModeAndDoneEndsTheRun() throws Exception {
        TestApp.start(true, TestApp.wifi());
        IperfRunner runner = new IperfRunner();
        // running is set by hand and the downlink bar is spun, so _DONE_ below has something to
        // clear.
        runner.running = true;
        MonitorFragment.downlinkProgress.startAnimation(MainActivity.scanController.spinAnimation);
        runner.onOutputLine("Reverse mode, remote host 127.0.0.2 is sending");
        // After the reverse-mode line, rate lines without a -R suffix count as downlink.
        runner.onOutputLine("[  5]   0.00-1.00   sec  1.00 MBytes  8.39 Mbits/sec");
        assertEquals(8.39, MonitorFragment.iperfDownlinkResults[1], 0);
        runner.onOutputLine("_DONE_");
        assertFalse(runner.running);
        assertNull(MonitorFragment.downlinkProgress.getAnimation());
    }

    @Test
    public void downlinkRunAgainstThisMachinePublishesItsRate() throws Exception {
        // Starts a real iperf server on this machine; finally stops it and waits for it to exit.
        Process server = TestApp.iperfServer();
        try {
            MainActivity activity = TestApp.start(true, TestApp.wifi()).get();
            TestApp.linkIperf(activity);
            IperfRunner runner = new IperfRunner();
            runner.startIperf("-c 127.0.0.2 -p 5001 -t 1 -R");
            // The run is asynchronous, so the test waits until running drops.
            TestApp.waitFor(() -> !runner.running);
            assertFalse(runner.running);
            assertTrue(runner.reverseMode);
            assertTrue(MonitorFragment.iperfDownlinkResults[1] > 0);
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void aRunThatCannotStartPublishesAnErrorAndNoRate() throws Exception {
        MainActivity activity = TestApp.start(true, TestApp.wifi()).get();
        TestApp.linkIperf(activity);
        String version = MainActivity.iperfVersion;
        // With iperfVersion set to "-missing" the run cannot start; the old value is restored in
        // finally.
        MainActivity.iperfVersion = "-missing";
        try {
            IperfRunner runner = new IperfRunner();
            runner.startIperf("-c 127.0.0.2 -p 5001 -t 1");
            TestApp.waitFor(() -> ShadowLog.getLogsForTag("Iperf").stream().anyMatch(log -> log.msg.startsWith("Exception running iperf3")));
            // A poll after the error; the uplink rate is still -1.
            TestApp.poll(1);
            // nothing clears the running flag after an error
            assertTrue(runner.running);
            assertEquals(-1, MonitorFragment.iperfUplinkResults[1], 0);
        } finally {
            MainActivity.iperfVersion = version;
        }
    }
}
