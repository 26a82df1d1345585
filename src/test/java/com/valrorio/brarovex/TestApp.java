/*
 * Shared start-up for the Robolectric tests. wifi reads stubs/wifi.properties, standInWifi loads
 * those values into the shadow WifiManager, and start resets the static fields of MainActivity and
 * MonitorFragment and builds the activity, after which poll and waitFor move the main looper on.
 * linkIperf and iperfServer put the system iperf3 at the app's binary path and on port 5001.
 * Preference edits must come before start, and start must come before poll or waitFor.
 */
package com.valrorio.brarovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.brarovex.core.MonitorFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a user does, on the Wi-Fi stand-in of stubs/wifi.properties, after clearing
 * the static state that an earlier start in the same sandbox left behind.
 */
public final class TestApp {

    /**
     * The path is relative to the working directory, and a missing file throws.
     */
    public static Properties wifi() throws IOException {
        Properties wifi = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/wifi.properties")) {
            wifi.load(in);
        }
        return wifi;
    }

    public static void standInWifi(Properties wifi) throws IOException {
        WifiManager wifiManager = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        // A missing rssi or linkSpeed key makes parseInt throw.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(wifi.getProperty("ssid"));
        shadowOf(info).setBSSID(wifi.getProperty("bssid"));
        shadowOf(info).setRssi(Integer.parseInt(wifi.getProperty("rssi")));
        shadowOf(info).setLinkSpeed(Integer.parseInt(wifi.getProperty("linkSpeed")));
        shadowOf(info).setInetAddress(InetAddress.getByName(wifi.getProperty("ipAddress")));
        shadowOf(wifiManager).setConnectionInfo(info);
        // DhcpInfo holds addresses as packed ints, filled through ipToInt.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ipToInt(wifi.getProperty("ipAddress"));
        dhcp.gateway = ipToInt(wifi.getProperty("gateway"));
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        List<ScanResult> scan = new ArrayList<>();
        // Entries are read as scan1, scan2 and so on, and reading stops at the first missing
        // number, so a gap hides the entries after it. Each entry is BSSID,SSID,level,frequency,
        // passed to newInstance in its SSID-then-BSSID order.
        for (int i = 1; wifi.getProperty("scan" + i) != null; i++) {
            String[] f = wifi.getProperty("scan" + i).split(",");
            scan.add(ShadowScanResult.newInstance(f[1], f[0], "[ESS]", Integer.parseInt(f[2]), Integer.parseInt(f[3])));
        }
        shadowOf(wifiManager).setScanResults(scan);
    }

    // The first octet in the lowest byte, as DhcpInfo holds it
    static int ipToInt(String ip) throws IOException {
        byte[] b = InetAddress.getByName(ip).getAddress();
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    public static ActivityController<MainActivity> start(boolean locationGranted, Properties wifi) throws IOException {
        // Static fields outlive an activity in the same sandbox, so each one is reset. The log is
        // emptied in place, the results and targets are cleared, and index 1 of the ping and iperf
        // arrays is set to -1, which UpdateRunnableTest's waits treat as no result yet.
        MainActivity.sbLogCsv.setLength(0);
        MainActivity.results = new ArrayList<>();
        MainActivity.reachableTarget = null;
        MainActivity.detailsFragment = null;
        MonitorFragment.wanPingResults = new long[]{0, -1};
        MonitorFragment.iperfUplinkResults[1] = -1;
        MonitorFragment.iperfDownlinkResults[1] = -1;
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the activity is built, so it finds them at creation
        // instead of showing its dialog.
        if (locationGranted) shadowOf(app).grantPermissions(MainActivity.requiredPermissions);
        standInWifi(wifi);
        // setup takes the activity through create, start and resume, which already writes the CSV
        // header and the first poll's record.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    // Runs the monitor loop for that many polls of 2 s
    public static void poll(int polls) {
        // idleFor runs every task due within 2 s of looper time, so each call covers one poll
        // without real waiting.
        for (int i = 0; i < polls; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // Lets app time pass with real time until done, for at most 20 s
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The wait is bounded at 200 steps of 100 ms and ends quietly on time-out, so callers
        // assert the condition again afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    // Debian's iperf3 as the bundled binary, linked into the app's native library folder
    public static void linkIperf(MainActivity activity) throws IOException {
        Path lib = Paths.get("target/native").toAbsolutePath();
        // The file name includes MainActivity.iperfVersion.
        Path binary = lib.resolve("libiperf" + MainActivity.iperfVersion + ".so");
        Files.createDirectories(lib);
        // A link left by an earlier run would make createSymbolicLink fail, so it is deleted
        // first.
        Files.deleteIfExists(binary);
        Files.createSymbolicLink(binary, Paths.get("/usr/bin/iperf3"));
        // Pointing nativeLibraryDir at target/native makes the app find the link there.
        activity.getApplicationInfo().nativeLibraryDir = lib.toString();
    }

    // Debian's iperf3 as the server on port 5001
    public static Process iperfServer() throws IOException {
        // The server's output and errors go to target/iperf3-server.log. The caller owns the
        // returned Process and must destroy it.
        return new ProcessBuilder("iperf3", "-s", "-p", "5001").redirectErrorStream(true)
                .redirectOutput(Paths.get("target/iperf3-server.log").toFile()).start();
    }
}
