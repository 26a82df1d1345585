/*
 * Starts one iperf3 run at a time and turns its output into uplink and downlink rates. startIperf
 * launches IperfRunContinuation on the IO dispatcher, and output lines come back on the main
 * thread through onOutputLine. onOutputLine tracks whether the run is in reverse (download) mode,
 * then passes each line, tagged with that mode, to parseRate. parseRate writes [time, rate] into
 * MonitorFragment's static uplink or downlink array and raises the matching updated flag on the
 * shared scan controller.
 */
package app.brarovex.core;

import android.util.Log;

import com.valrorio.brarovex.MainActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class IperfRunner {

    /**
     * True from startIperf until the done marker or a stop is seen; while it is true, startIperf
     * refuses a new run.
     */
    public boolean running;
    /**
     * Reset at each start and set once a line mentions "Reverse mode"; it decides which array
     * parseRate fills.
     */
    public boolean reverseMode;
    /**
     * Polled by the background read loop, which ends the process at the next output line once this
     * is set.
     */
    public boolean stopRequested;
    public long startTime;

    // Reads the bitrate from an iperf summary line and stores it as the uplink or downlink result
    public static void parseRate( String s, long timeOfLastResult) {
        String upR;
        String unit;
        double dRate;

        // The direction comes from the "-R is false" or "-R is true" tag that onOutputLine
        // appends. Only lines containing both "Bytes" and "bits/sec", as iperf3 interval and
        // summary lines do, are parsed.
        if (s.indexOf("Bytes") != -1 && s.indexOf("bits/sec") != -1 && s.indexOf("false") != -1) {
            try {
                // The rate starts two characters after "Bytes" and ends just before the unit
                // letter. For "1.25 MBytes  10.5 Mbits/sec" this gives "10.5 ", which scrubs to
                // "10.5".
                upR = s.substring(s.indexOf("Bytes")+"Bytes".length()+2, s.indexOf("bits")-1
                        );
                String scrubbed = upR.replace(" ", "");

                // The unit is the single character just before "bits", such as K, M or G.
                unit = s.substring(s.indexOf("bits")-1,  s.indexOf("bits"));

                // A non-numeric rate throws NumberFormatException, which is caught and logged, and
                // the arrays stay unchanged.
                dRate = Double.parseDouble(scrubbed);
                // K rates are rounded to whole kbit/s and divided by 1000, so 850.4 becomes 0.85.
                // M rates are rounded to three decimals, so 9.2346 becomes 9.235. G rates are
                // scaled to Mbit/s, so 1.2345 becomes 1234.5. Any other unit character keeps the
                // number as parsed.
                if (unit.equalsIgnoreCase("K")) {
                    dRate = (double) Math.round(dRate)/1000;
                }
                if (unit.equalsIgnoreCase("M")) {
                    double l = 1000;
                    dRate = Math.round(dRate * l)/l;
                }
                if (unit.equalsIgnoreCase("G")) {
                    dRate = Math.round(dRate * 1000000)/1000.0;
                }
                // Index 0 gets the time of the result and index 1 the rate, the layout
                // DiagnosisFragment reads.
                MonitorFragment.iperfUplinkResults[0] = timeOfLastResult;

                // The freshness limit is 4000 times the configured frequency, so a setting of 10
                // gives 40000 ms. A non-numeric setting throws and is logged.
                int iperfMaxAgeMillis = 4000 * Integer.parseInt(MainActivity.IPERF_FREQUENCY);
                MonitorFragment.iperfUplinkResults[1] = MonitorFragment.valueIfFresh(timeOfLastResult,iperfMaxAgeMillis,dRate);
                // Signals the monitor that a new uplink value is ready.
                MainActivity.scanController.uplinkUpdated = true;
            } catch (Exception x) {
                LogUtils.logError("exception in parseForRate Up ", x, "Iperf");
            }
        } else if (s.indexOf("Bytes") != -1 && s.indexOf("bits/sec") != -1 && s.indexOf("true") != -1) {
            try {
                upR = s.substring(s.indexOf("Bytes")+"Bytes".length()+2, s.indexOf("bits")-1);

                String scrubbedDn = upR.replace(" ", "");

                unit = s.substring(s.indexOf("bits")-1, s.indexOf("bits"));

                dRate = Double.parseDouble(scrubbedDn);
                if (unit.equalsIgnoreCase("K")) {
                    dRate = (double) Math.round(dRate)/1000;
                }
                if (unit.equalsIgnoreCase("M")) {
                    double x = 1000;
                    dRate = Math.round(dRate * x)/x;
                }
                if (unit.equalsIgnoreCase("G")) {
                    dRate = Math.round(dRate * 1000000)/1000.0;
                }
                MonitorFragment.iperfDownlinkResults[0] = timeOfLastResult;

                int iperfMaxAgeMillis = 4000 * Integer.parseInt(MainActivity.IPERF_FREQUENCY);
                MonitorFragment.iperfDownlinkResults[1] = MonitorFragment.valueIfFresh(timeOfLastResult,iperfMaxAgeMillis,dRate);
                MainActivity.scanController.downlinkUpdated = true;
            } catch (Exception arg) {
                LogUtils.logError("exception in parseForRate Dn second part ", arg, "Iperf");
            }
        }
    }

    public final void startIperf
            (String commands)
    {
        // Only one run at a time: a call made while running is logged and ignored.
        if (!this.running) {
            this.startTime = System.currentTimeMillis();
            Log.v("Iperf", "iPerf " + commands);
            this.stopRequested = false
            ;
            this.running = true
            ;
            this.reverseMode = false;
            this.startTime = System.currentTimeMillis();
            // GlobalScope ties the run to no screen's lifetime; it ends only when the output ends,
            // an exception occurs or a stop is seen.
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new IperfRunContinuation(this, commands, null));
        } else {
            Log.w("Iperf", "getGoingIperf wanted to start but asyncTask was in progress")
            ;
        }

    }

    public final void onOutputLine
            (String res)
    {
        // On _DONE_ the animation on the progress bar for the direction just tested stops, and running is
        // cleared so a new run may start.
        if (res.contains("_DONE_")) {
            if (!reverseMode) {
                MonitorFragment.uplinkProgress.clearAnimation();
            } else {
                MonitorFragment.downlinkProgress.clearAnimation();
            }

            this.running = false
            ;
            Log.i("Iperf", "iPerf completed in " + (System.currentTimeMillis() - this.startTime) / 1000L + " sec");
            // The bare done marker has no rate text, so this call matches neither parse branch.
            parseRate(res, System.currentTimeMillis());
        }

        // Once reverse mode is seen it stays on for the rest of the run, so every later line is
        // parsed as downlink.
        if (res.contains("Reverse mode") ) {
            this.reverseMode = true;
        }

        // Every line, including the done marker, is tagged before parsing; for example, "10.5
        // Mbits/sec    -R is false" counts as uplink.
        parseRate(res + "    -R is " + this.reverseMode, System.currentTimeMillis());

    }

}
