/*
 * Drives a Wi-Fi monitor screen and builds comma-separated survey lines from what it measures.
 * onCreateView binds its widgets to static fields and gets the Wi-Fi and location services.
 * refreshConnection then copies link speed, RSSI, addresses, SSID, BSSID and the last network
 * location into fragment and static state. makeCsvSurveyEntry turns that state, the result arrays
 * and MainActivity.results into one 27-column line appended to MainActivity.sbLogCsv. onStart runs
 * the update runnable, and onStop and onDestroy remove it from handler and set the iperf stop
 * flag. onCreateView has to run before refreshConnection, because wifiManager is only assigned
 * there.
 */
package app.brarovex.core;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.brarovex.update.UpdateRunnable;

import com.valrorio.brarovex.BestApView;
import com.valrorio.brarovex.MainActivity;
import com.valrorio.brarovex.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Monitor screen: shows the current Wi-Fi connection and collects CSV survey entries
 */
public class MonitorFragment extends Fragment {
    /**
     * Static so code outside this fragment can write to them. Each onCreateView rebinds them to
     * the most recently inflated layout.
     */
    public static TextView linkSpeedText;
    public static TextView rssiText;
    public static TextView channelText;
    public static TextView gatewayText;
    public static TextView ipText;
    public static TextView bssidText;
    public static TextView pingText;
    public static TextView iperfText;
    public static TextView speedText;

    public static View linkSpeedRow;
    public static View rssiRow;
    public static View channelRow;
    public static View pingRow;
    public static View iperfRow;
    public static View scanRow;

    public static ProgressBar uplinkProgress;
    public static ProgressBar downlinkProgress;

    public static Button stopButton;
    public static Location lastLocation;

    /**
     * Shared by refreshConnection, which is static, so it is null until the first onCreateView.
     */
    public static WifiManager wifiManager;
    public static int ipAddress;

    /**
     * Index 1 holds the latest result, and -1 means there is none yet. makeCsvSurveyEntry then
     * writes an empty column. Index 0 is not read in this class.
     */
    public static long[] wanPingResults = new long[]{0, -1};
    public static final double[] iperfUplinkResults = new double[]{0, -1};
    public static final double[] iperfDownlinkResults = new double[]{0, -1};

    public BestApView bestApView;
    public RotateAnimation spinAnimation;
    public LocationManager locationManager;
    public WifiInfo connectionInfo;
    public PingTask gatewayPingTask;
    public PingTask iperfServerPingTask;
    public final Handler handler;
    public int pollCount;
    public boolean testsRunning;
    public boolean uplinkUpdated;
    public boolean downlinkUpdated;
    public boolean reachabilityRunning;
    public int retryCount;
    public int failCount;
    public int linkSpeed;
    public int rssi;
    public int gateway;
    public String ssid;
    public String bssid;
    public final String emptyValue;
    public boolean gatewayPingRunning;
    public boolean iperfServerPingRunning;
    /**
     * Same layout as wanPingResults, but makeCsvSurveyEntry writes index 1 only when it is zero or
     * more.
     */
    public long[] pingResults;
    public boolean scanStarted;
    public boolean iperfStarted;
    public boolean pingStarted;
    public boolean gatewayPingReplied;
    public boolean iperfServerPingReplied;
    public boolean csvWritten;
    public IperfRunner iperfTask;
    public final ThreadPoolExecutor executor;
    public final UpdateRunnable monitorUpdateRunnable;
    public final ActionClickListener emailListener;
    public final FragmentOpenListener detailsListener;
    public final ActionClickListener aboutListener;
    public final ActionClickListener stopListener;

    public MonitorFragment() {
        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // the fragment must be built on a thread that has one.
        handler = new Handler();
        pollCount = 0;
        // Starts true, and onStop sets it back to true together with the "stop" button label.
        testsRunning = true;
        retryCount = 0;
        failCount = 0;
        linkSpeed = 0;
        rssi = 0;
        gateway = 0;
        ssid = "";
        bssid = "";
        emptyValue = "";
        gatewayPingRunning = false;
        iperfServerPingRunning = false;
        pingResults = new long[]{0, -1};
        scanStarted = false;
        iperfStarted = false;
        pingStarted = false;
        gatewayPingReplied = false;
        iperfServerPingReplied = false;
        csvWritten = false;
        iperfTask = new IperfRunner();
        // Threads beyond the 20 core threads start only after this 80-slot queue is full. With 80
        // threads busy and the queue full, the default handler rejects a submitted task with
        // RejectedExecutionException.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
        executor = new ThreadPoolExecutor(20, 80, 60, TimeUnit.SECONDS, queue);
        monitorUpdateRunnable = new UpdateRunnable(1, this);
        // The three ActionClickListener instances differ only by the number passed. They are
        // attached to the start, export and stop buttons in onCreateView.
        emailListener = new ActionClickListener(this, 0);
        detailsListener = new FragmentOpenListener();
        aboutListener = new ActionClickListener(this, 1);
        stopListener = new ActionClickListener(this, 2);
    }

    // Reads the current connection details and, if permitted, the last network location
    public static void refreshConnection(MonitorFragment fragment) {
        try {
            // wifiManager must already be set by onCreateView, or this throws and the catch below
            // only logs it.
            fragment.connectionInfo = wifiManager.getConnectionInfo();
            fragment.linkSpeed = fragment.connectionInfo.getLinkSpeed();
            fragment.rssi = fragment.connectionInfo.getRssi();
            ipAddress = wifiManager.getDhcpInfo().ipAddress;
            fragment.gateway = wifiManager.getDhcpInfo().gateway;
            fragment.ssid = wifiManager.getConnectionInfo().getSSID();
            // A null BSSID throws here, after link speed, RSSI, IP, gateway and SSID were already
            // updated, and the location step is then skipped.
            fragment.bssid = wifiManager.getConnectionInfo().getBSSID().toUpperCase(Locale.US);
            // lastLocation is replaced only by a non-null fix, so an
            // earlier location survives a missing one.
            if (ContextCompat.checkSelfPermission(MainActivity.instance, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
                    && fragment.locationManager.getLastKnownLocation("network") != null) {
                lastLocation = fragment.locationManager.getLastKnownLocation("network");
            }
        } catch (Exception e) {
            LogUtils.logError("Exception, Wi-Fi disconnected? ", e, "MonitorFragment");
        }
    }

    // Clamps a value to the range 0..100
    public static int clampPercent(int value) {
        // For example -5 gives 0, 42 gives 42 and 150 gives 100.
        return value < 0 ? 0 : value <= 100 ? value : 100;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_monitor, container, false);

        // The static widget fields are overwritten on every inflation, so they always point at the
        // newest view.
        linkSpeedText = (TextView) v.findViewById(R.id.id_monitor_linkspeed_value);
        rssiText = (TextView) v.findViewById(R.id.id_monitor_signalstrength_value);
        channelText = (TextView) v.findViewById(R.id.id_monitor_link_freqency_value);
        gatewayText = (TextView) v.findViewById(R.id.id_monitor_gateway_freqency_value);
        ipText = (TextView) v.findViewById(R.id.id_monitor_IP_value);
        bssidText = (TextView) v.findViewById(R.id.id_monitor_bssid);
        pingText = (TextView) v.findViewById(R.id.id_monitor_internet_latency_value);
        iperfText = (TextView) v.findViewById(R.id.id_monitor_internet_speed_value);
        speedText = (TextView) v.findViewById(R.id.id_monitor_speed_value);

        linkSpeedRow = v.findViewById(R.id.id_monitor_linkspeed_row);
        rssiRow = v.findViewById(R.id.id_monitor_rssi_row);
        channelRow = v.findViewById(R.id.id_monitor_channel_row);
        pingRow = v.findViewById(R.id.id_monitor_ping_row);
        iperfRow = v.findViewById(R.id.id_monitor_speed_row);
        scanRow = v.findViewById(R.id.id_monitor_scan_row);

        uplinkProgress = (ProgressBar) v.findViewById(R.id.id_monitor_uplink_progress_bar);
        downlinkProgress = (ProgressBar) v.findViewById(R.id.id_monitor_downlink_progress_bar);

        Button emailButton = (Button) v.findViewById(R.id.id_monitor_start_button);
        emailButton.setOnClickListener(emailListener);

        Button detailsButton = (Button) v.findViewById(R.id.id_monitor_details_button);
        detailsButton.setOnClickListener(detailsListener);

        Button aboutButton = (Button) v.findViewById(R.id.id_monitor_export_button);
        aboutButton.setOnClickListener(aboutListener);

        stopButton = (Button) v.findViewById(R.id.id_monitor_stop_button);
        stopButton.setOnClickListener(stopListener);

        bestApView = (BestApView) v.findViewById(R.id.id_best_ap_view);

        // Preferences are loaded before any service or connection data is read.
        MainActivity.loadPreferences();

        wifiManager = (WifiManager) MainActivity.instance.getSystemService(Context.WIFI_SERVICE);

        // A disabled radio only produces a warning toast; the rest of the setup still runs.
        if (!wifiManager.isWifiEnabled()) {
            Log.w("MonitorFragment", "Wi-Fi is disabled, setting toast");
            Toast makeToast = Toast.makeText(MainActivity.instance, " Wi-Fi is disabled, please enable it and re-start ", Toast.LENGTH_LONG);
            makeToast.setGravity(Gravity.CENTER, 0, 0);
            makeToast.show();
        }

        locationManager = (LocationManager) MainActivity.instance.getSystemService(Context.LOCATION_SERVICE);

        // The constructor already creates iperfTask, so this only matters if the field was set to
        // null in between.
        if (iperfTask == null) iperfTask = new IperfRunner();

        // One full turn about the view's own centre every 1300 ms, at constant speed and repeating
        // without end. fillAfter keeps the last angle when the animation is stopped.
        spinAnimation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(1300);
        spinAnimation.setFillEnabled(true);
        spinAnimation.setFillAfter(true);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatCount(Animation.INFINITE);

        return v;
    }

    @Override
    public final void onStart(){
        super.onStart();
        Log.i("MonitorFragment", "onStart monitorFragment");

        // Called directly on the current thread rather than posted. onStop and onDestroy remove
        // any copies of it still pending on handler.
        monitorUpdateRunnable.run();
        if (iperfTask == null) iperfTask = new IperfRunner();
    }

    @Override
    public final void onResume(){
        Log.i("MonitorFragment", "onResume monitorFragment");
        super.onResume();
    }

    @Override
    public final void onStop(){
        super.onStop();
        Log.i("MonitorFragment", "onStop monitorFragment");

        // Each step has its own try block, so a failure, such as a ping task that was never
        // assigned and is still null, does not skip the steps after it.
        try {
            handler.removeCallbacks(monitorUpdateRunnable);
        } catch (Exception e) {
            LogUtils.logError("onStop Exception removing runnable callback ", e, "MonitorFragment");
        }
        try {
            // Only a flag is set, and this line does not interrupt the iperf work.
            iperfTask.stopRequested = true;
        } catch (Exception e) {
            LogUtils.logError("onStop Exception cancelling iperfAsyncTask ", e, "MonitorFragment");
        }
        try {
            gatewayPingTask.cancel(true);
        } catch (Exception e) {
            LogUtils.logError("onStop Exception cancelling pingGatewayAsyncTask ", e, "MonitorFragment");
        }
        try {
            iperfServerPingTask.cancel(true);
        } catch (Exception e) {
            LogUtils.logError("onStop Exception cancelling pingIperfServerAsyncTask ", e, "MonitorFragment");
        }

        // Set after the cancellations so the run state is reset even if some of them failed.
        testsRunning = true;
        // Resets the button label to match testsRunning, which was just set to true.
        stopButton.setText("stop");
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
        Log.i("MonitorFragment", "onDestroy monitorFragment");
        // Unlike onStop, the ping tasks are not cancelled here, and testsRunning and the button
        // are left as they are.
        try {
            handler.removeCallbacks(monitorUpdateRunnable);
        } catch (Exception e) {
            LogUtils.logError("onStop Exception removing runnable callback ", e, "MonitorFragment");
        }
        try {
            iperfTask.stopRequested = true;
        } catch (Exception e) {
            LogUtils.logError("onDestroy Exception cancelling iperfAsyncTask ", e, "MonitorFragment");
        }
    }

    /**
     * Walks all of MainActivity.results and compares BSSIDs without regard to case, so if several
     * entries match, the last one sets the channel. It returns 0 when nothing matches. A null
     * bssid throws inside the try, is logged, and also gives 0.
     */
    public static int getCurrentChannel(String bssid){
        int currentChannel = 0;
        try {int Count = 0;
            while (Count < MainActivity.results.size()) {
                if (bssid.toUpperCase(Locale.US) == null) return 0;
                if (((ScanResult) MainActivity.results.get(Count)).BSSID.equalsIgnoreCase(bssid)) {
                    currentChannel = SignalColors.channelFromFrequency(((ScanResult) MainActivity.results.get(Count)).frequency);
                }
                Count++;
            }
        } catch (Exception e) {
            LogUtils.logError("exception getCurrentChannel ", e, "MonitorFragment");
        }
        return currentChannel;
    }

    // Returns -1 when the value was updated more than tooOld milliseconds ago
    public static double valueIfFresh (long updateTime, int tooOld, double value) {
        // For example, a value updated 6000 ms ago with tooOld 5000 gives -1. At exactly 5000 ms
        // the value is still returned, because the test is strictly greater than.
        if (System.currentTimeMillis() - updateTime > tooOld) return (double) -1;
        else return value;
    }

    /**
     * Matches fileName as a substring of each file's full path in the app's internal files
     * directory, and the last match wins. For example, "log.csv" matches both "survey_log.csv" and
     * "log.csv". It returns 0 when nothing matches or the listing is null.
     */
    public final long getFileSize(final String fileName) {
        File dir = new File(requireContext().getFilesDir(), "");
        File[] files = dir.listFiles();
        long bytes = 0;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].toString().contains(fileName)) bytes = files[i].length();
            }
        }
        return bytes;
    }

    public final Drawable getProgressDrawable(String id){
        // Red is the fallback: only the exact ids "progress_bar_orange" and "progress_bar_green"
        // pick another drawable. requireContext throws IllegalStateException if the fragment is
        // not attached.
        Drawable bar = requireContext().getDrawable(R.drawable.progress_bar_red);
        if (id.equals("progress_bar_orange")) bar = requireContext().getDrawable(R.drawable.progress_bar_orange);
        if (id.equals("progress_bar_green")) bar = requireContext().getDrawable(R.drawable.progress_bar_green);
        return bar;
    }


    /**
     * Returns a CSV fragment (BSSID, SSID, RSSI, channel) for the strongest visible 2.4 GHz BSSID
     * with the same SSID as the connected network
     */
    public final String getStrongest24Entry() {
        // Works on a copy, so changes to the shared results list during the loop cannot affect
        // this pass.
        List<ScanResult> mResults = new ArrayList(MainActivity.results);
        int strongestIndex = -1;
        String strongestEntry = ",,,," ;
        for (int i = 0; i < mResults.size(); i++) {
            if (mResults.get(i).frequency < 2500) { // check only 2.4 results
                // ssid comes from WifiInfo.getSSID with surrounding quotes, and they are stripped
                // before comparing. The exact value "0x" accepts every 2.4 GHz result.
                if (ssid != null && ( ssid.equals("0x") || mResults.get(i).SSID.equals(ssid.replace("\"", "") ))) {
                    // The first match seeds the index, and a later result replaces it only when
                    // strictly stronger. For levels -70, -55, -55 the entry at index 1 wins.
                    if (strongestIndex == -1) strongestIndex = i;
                    if (mResults.get(i).level > mResults.get(strongestIndex).level) {
                        strongestIndex = i;
                    }
                }
            }
            // Always four fields with a trailing comma, like the ",,,," default, e.g.
            // AA:BB:CC:DD:EE:FF,"Net",-52,6, with the SSID quoted, so the column count never
            // changes.
            if (strongestIndex > -1) strongestEntry =
                    mResults.get(strongestIndex).BSSID.toUpperCase(Locale.US) + ",\"" + mResults.get(strongestIndex).SSID.replace("\"", "\"\"") + "\""
                            + "," + mResults.get(strongestIndex).level + "," + SignalColors.channelFromFrequency(mResults.get(strongestIndex).frequency) + ",";

        }
        // Stays ",,,," when no result qualifies, so the four columns are still present.
        return strongestEntry;
    }

    /**
     * Returns a CSV fragment (BSSID, SSID, RSSI, channel) for the strongest visible 5 GHz BSSID
     * with the same SSID as the connected network
     */
    public final String getStrongest5Entry() {
        List<ScanResult> mResults = new ArrayList(MainActivity.results);
        int strongestIndex = -1;
        String strongestEntry = ",,,," ;
        for (int i = 0; i < mResults.size(); i++) {
            // For example, 5180 MHz is included and 2437 MHz is not. The entry is built in the
            // same four-field format as the 2.4 GHz one.
            if (mResults.get(i).frequency > 5020) { // check only 5.0 results
                if (ssid != null && (ssid.equals("0x") || mResults.get(i).SSID.equals(ssid.replace("\"", "") ))) {
                    if (strongestIndex == -1) strongestIndex = i;
                    if (mResults.get(i).level > mResults.get(strongestIndex).level) {
                        strongestIndex = i;
                    }
                }
            }
            if (strongestIndex > -1) strongestEntry =
                    mResults.get(strongestIndex).BSSID.toUpperCase(Locale.US) + ",\"" + mResults.get(strongestIndex).SSID.replace("\"", "\"\"") + "\""
                            + "," + mResults.get(strongestIndex).level + "," + SignalColors.channelFromFrequency(mResults.get(strongestIndex).frequency) + ",";

        }
        return strongestEntry;
    }

    /** Appends one CSV survey line to the shared log, adding the header line first if the log is empty */
    public final void makeCsvSurveyEntry(){
        // Used only for the time-of-day text appended after each strongest-AP block.
        long unixTime = System.currentTimeMillis();
        // HH is a 24-hour clock, e.g. 13:05:09 prints as 13:05:09.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(unixTime);
        String timeOfDay = dateFormat.format(cal.getTime());

        // Each field is appended in its own try block, and a failure appends a bare comma instead.
        // A failing field therefore leaves an empty column and keeps every later value under its
        // header.
        StringBuilder sb = new StringBuilder("");
        try {
            // With no account of that type the array is empty, the index throws, and the column
            // stays blank.
            sb.append(AccountManager.get(getContext()).getAccountsByType("com.google")[0].name + ","); // account
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry account " + e); sb.append(",");}
        try {
            // connectionInfo is null until refreshConnection has run, so this and the other
            // connectionInfo fields come out empty before then.
            sb.append(connectionInfo.getMacAddress().toUpperCase(Locale.US) + ",");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry mac address " + e); sb.append(",");}
        try {
            // The phone-number column is always written empty.
            sb.append(",");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry Line1number " + e); sb.append(",");}
        try {
            // Locale.US keeps the digits and separators the same whatever the device locale is.
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis())) + ",");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry date " + e); sb.append(",");}
        try {
            // The location column always holds a single space.
            sb.append(" ,");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry location " + e); sb.append(",");}
        try {
            // Latitude and longitude stay blank until refreshConnection has stored a network fix.
            if (lastLocation !=  null) sb.append(lastLocation.getLatitude() + ",");
            else sb.append(",");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry gps location lat " + e); sb.append(",");}
        try {
            if (lastLocation !=  null) sb.append(lastLocation.getLongitude() + ",");
            else sb.append(",");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry gpslocation long " + e); sb.append(",");}
        try {
            sb.append(SignalColors.ipToString(connectionInfo.getIpAddress()) + ",");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry ip address " + e); sb.append(",");}
        try {
            sb.append(connectionInfo.getLinkSpeed() + ",");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry link speed" + e); sb.append(",");}
        try {
            sb.append(connectionInfo.getRssi() + ",");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry rssi " + e); sb.append(",");}
        try {
            // A LAN ping of -1, meaning no result, leaves the column empty.
            if (pingResults[1] >= 0) sb.append(pingResults[1] + ",");
            else sb.append(",");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry lan ping " + e); sb.append(",");}
        try {
            // Written as returned by the platform, without the quoting and escaping used in the
            // strongest-AP entries.
            sb.append(connectionInfo.getSSID() + ",");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry ssid " + e); sb.append(",");}
        try {
            sb.append(bssid.toUpperCase(Locale.US) + ",");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry bssid " + e); sb.append(",");}
        try {
            // getCurrentChannel gives 0 when the BSSID is not among the scan results, so this
            // column shows 0 rather than staying empty.
            sb.append(getCurrentChannel(bssid) + ",");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry current chan " + e); sb.append(",");}
        try {
            // -1 marks a missing iperf result, and the column is then left empty.
            if (iperfUplinkResults[1] != -1d) sb.append(iperfUplinkResults[1] + ",");
            else sb.append(",");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry iperf up " + e); sb.append(",");}
        try {
            if (iperfDownlinkResults[1] != -1d) sb.append(iperfDownlinkResults[1] + ",");
            else sb.append(",");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry iperf dn " + e); sb.append(",");}
        try {
            if (wanPingResults[1] != -1) sb.append(wanPingResults[1] + ",");
            else sb.append(",");
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry wan ping " + e); sb.append(",");}
        try {
            // Four fields plus the time make five columns, and the ",,,,," fallback keeps the same
            // count.
            sb.append(getStrongest24Entry() + timeOfDay + "," );
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry strongest 2.4 " + e); sb.append(",,,,,");}
        try {
            // This block ends the line, so a newline replaces the final separator.
            sb.append(getStrongest5Entry() + timeOfDay + "\n" );
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry strongest 5.0" + e); sb.append(",,,,,\n");}
        try {
            // If MainActivity.sbLogCsv is null, the exception is logged and this line is not kept.
            StringBuilder sbLogCsv = MainActivity.sbLogCsv;
            // A length below 2 counts as empty, so the header is written once, before the first
            // line. Its 27 names match, in order, the 17 single fields and the two five-column
            // blocks appended above.
            if (sbLogCsv.length() < 2) sbLogCsv.append("username,device MAC,phone number,date,location,GPS Lat,GPS Long,IP Addr,Link Speed Mbps,RSSI dBm,ping default gwy msec,SSID,BSSID,channel,iperf uplink rate Mbps,iperf dnlink rate Mbps,ping iperf server msec,strongest 2.4 BSSID,strongest 2.4 SSID,strongest 2.4 RSSI dBm,strongest 2.4 channel,last 2.4 scan at,strongest 5.0 BSSID,strongest 5.0 SSID,strongest 5.0 RSSI dBm,strongest 5.0 channel,last 5.0 scan at,\n");
            sbLogCsv.append(sb);
            Log.d("MonitorFragment", "sbLogCsv now " + sbLogCsv.length());
        } catch (Exception e) {Log.i("MonitorFragment", "exception makeCsvSurveyEntry prepend titles" + e);}
    }

}
