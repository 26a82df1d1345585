/*
 * Each tick reads the connection into the fragment, then paints the screen from values that
 * background tasks left in MonitorFragment fields, so a ping or iperf result started on one tick
 * shows on a later one. A new gateway ping, iperf-server ping or reachability check starts only
 * while its running flag is false. uplinkUpdated and downlinkUpdated mark iperf rates that are new
 * since the bars were last drawn.
 */
package app.brarovex.update;

import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.widget.ProgressBar;

import app.brarovex.core.MonitorFragment;
import app.brarovex.core.PingTask;
import app.brarovex.core.ReachabilityTask;
import app.brarovex.core.SignalColors;

import com.valrorio.brarovex.MainActivity;

/**
 * Kind 1 is the monitor update: every 2 s it shows the connection and, while the tests run, starts
 * the scan, pings, reachability check and iperf runs, and appends a CSV record.
 */
public final class UpdateRunnable implements Runnable {
    public final int kind;
    public final MonitorFragment fragment;

    public UpdateRunnable(int kind, MonitorFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                // Posting before the work makes the 2000 ms delay start at the beginning of the
                // tick; any kind other than 1 does nothing and is never re-posted.
                fragment.handler.postDelayed(this, 2000);
                updateMonitor();
                break;
        }
    }

    private void updateMonitor() {
        MonitorFragment.refreshConnection(fragment);
        MonitorFragment.linkSpeedText.setText(fragment.linkSpeed + " Mbps");
        MonitorFragment.rssiText.setText(fragment.rssi + " dBm");
        MonitorFragment.channelText.setText(String.valueOf(MonitorFragment.getCurrentChannel(fragment.bssid)));
        MonitorFragment.ipText.setText(SignalColors.ipToString(MonitorFragment.ipAddress));
        MonitorFragment.bssidText.setText(fragment.ssid + " " + fragment.bssid);
        MonitorFragment.rssiRow.setBackgroundColor(Color.parseColor(SignalColors.colorForRange(SignalColors.signalRange, fragment.rssi)));
        MonitorFragment.linkSpeedRow.setBackgroundColor(Color.parseColor(SignalColors.colorForRange(SignalColors.linkRateRange, fragment.linkSpeed)));

        // -99 is the floor: with no scan result for this SSID, the best-AP view gets -99 as the
        // strongest level.
        int strongest = -99;
        for (ScanResult result : MainActivity.results) {
            // Double quotes are stripped from fragment.ssid before it is compared with each
            // ScanResult SSID.
            if (result.SSID.equals(fragment.ssid.replace("\"", "")) && result.level > strongest) strongest = result.level;
        }
        fragment.bestApView.setBestApView(new int[]{fragment.rssi, strongest});

        String target = MainActivity.reachableTarget;
        int frequency = Integer.parseInt(MainActivity.IPERF_FREQUENCY);
        if (fragment.testsRunning) {
            MonitorFragment.wifiManager.startScan();
            if (!fragment.gatewayPingRunning) {
                fragment.gatewayPingTask = new PingTask(0);
                fragment.gatewayPingTask.executeOnExecutor(fragment.executor, new String[]{SignalColors.ipToString(fragment.gateway)});
            }
            if (target != null && !fragment.iperfServerPingRunning) {
                fragment.iperfServerPingTask = new PingTask(1);
                fragment.iperfServerPingTask.executeOnExecutor(fragment.executor, new String[]{target});
            }
            if (target == null && !fragment.reachabilityRunning) {
                new ReachabilityTask().executeOnExecutor(fragment.executor, new String[]{MainActivity.iperfHost, MainActivity.iperfHost1, MainActivity.iperfHost2});
            }
            // pollCount counts the polls with a known target, so the first run starts at once
            if (target != null) {
                // Example with frequency 15: counted polls 0, 15, 30 and 45 start runs, and
                // pollCount / 15 gives 0, 1, 2 and 3, so the runs are uplink, downlink with -R,
                // uplink, downlink. Each direction is measured every 30 polls, which is 60 s at 2
                // s a poll.
                if (fragment.pollCount % frequency == 0) {
                    boolean uplink = fragment.pollCount / frequency % 2 == 0;
                    (uplink ? MonitorFragment.uplinkProgress : MonitorFragment.downlinkProgress).startAnimation(fragment.spinAnimation);
                    fragment.iperfTask.startIperf("-c " + target + " -p 5001 -t 3" + (uplink ? "" : " -R"));
                }
                fragment.pollCount++;
            }
            fragment.makeCsvSurveyEntry();
        }

        MonitorFragment.gatewayText.setText(SignalColors.ipToString(fragment.gateway) + "  ping " + fragment.pingResults[1] + " ms");
        MonitorFragment.pingText.setText(MonitorFragment.wanPingResults[1] + " ms");
        MonitorFragment.pingRow.setBackgroundColor(Color.parseColor(SignalColors.colorForRange(SignalColors.wanPingRange, MonitorFragment.wanPingResults[1])));
        // With frequency 15 this is 60000 ms, the same 60 s that passes between two runs in one
        // direction, so a rate stays shown until the next run in its direction is due.
        int maxAge = 4000 * frequency;
        // Index 0 of each iperf array is passed as the run time and index 1 as the rate.
        double up = MonitorFragment.valueIfFresh((long) MonitorFragment.iperfUplinkResults[0], maxAge, MonitorFragment.iperfUplinkResults[1]);
        double down = MonitorFragment.valueIfFresh((long) MonitorFragment.iperfDownlinkResults[0], maxAge, MonitorFragment.iperfDownlinkResults[1]);
        MonitorFragment.iperfText.setText("up " + up + " Mbps");
        MonitorFragment.speedText.setText("down " + down + " Mbps");
        String speedColor = SignalColors.colorForRange(SignalColors.uploadRange, (long) up);
        // An upload colour of #ffff0000 is kept; any other upload colour is replaced by the
        // download-range colour.
        if (!speedColor.equals("#ffff0000")) speedColor = SignalColors.colorForRange(SignalColors.downloadRange, (long) down);
        MonitorFragment.iperfRow.setBackgroundColor(Color.parseColor(speedColor));
        // Each bar is redrawn once per new result, then its flag is cleared so later ticks leave
        // the bar as drawn.
        if (fragment.uplinkUpdated) {
            showRate(MonitorFragment.uplinkProgress, SignalColors.progressRangeA[0], up);
            fragment.uplinkUpdated = false;
        }
        if (fragment.downlinkUpdated) {
            showRate(MonitorFragment.downlinkProgress, SignalColors.progressRangeB[0], down);
            fragment.downlinkUpdated = false;
        }
    }

    private void showRate(ProgressBar bar, int type, double rate) {
        // The rate is cut to an int before clampPercent, and the same percent both picks the
        // drawable colour and sets the progress.
        int percent = MonitorFragment.clampPercent((int) rate);
        bar.setProgressDrawable(fragment.getProgressDrawable(SignalColors.progressBarColor(type, percent)));
        bar.setProgress(percent);
    }
}
