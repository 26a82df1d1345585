package com.valrorio.brarovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.brarovex.core.DiagnosisFragment;
import app.brarovex.core.MonitorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * README's start command: Robolectric as the phone. Starts the app with the Wi-Fi stand-in of
 * stubs/wifi.properties, Debian's iperf3 as the bundled binary and as the server on port 5001,
 * runs the monitor for about a minute, then prints what the pages show and saves a PNG of each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static WifiManager standInWifi(Properties wifi) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(wifi.getProperty("ssid"));
        shadowOf(info).setBSSID(wifi.getProperty("bssid"));
        shadowOf(info).setRssi(Integer.parseInt(wifi.getProperty("rssi")));
        shadowOf(info).setLinkSpeed(Integer.parseInt(wifi.getProperty("linkSpeed")));
        shadowOf(info).setInetAddress(InetAddress.getByName(wifi.getProperty("ipAddress")));
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ipToInt(wifi.getProperty("ipAddress"));
        dhcp.gateway = ipToInt(wifi.getProperty("gateway"));
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        List<ScanResult> scan = new ArrayList<>();
        for (int i = 1; wifi.getProperty("scan" + i) != null; i++) {
            String[] f = wifi.getProperty("scan" + i).split(",");
            scan.add(ShadowScanResult.newInstance(f[1], f[0], "[ESS]", Integer.parseInt(f[2]), Integer.parseInt(f[3])));
        }
        shadowOf(wifiManager).setScanResults(scan);
        return wifiManager;
    }

    // The first octet in the lowest byte, as DhcpInfo holds it
    static int ipToInt(String ip) throws Exception {
        byte[] b = InetAddress.getByName(ip).getAddress();
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    @Test
    public void start() throws Exception {
        Properties wifi = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/wifi.properties")) {
            wifi.load(in);
        }
        Path lib = Paths.get("target/native").toAbsolutePath();
        Files.createDirectories(lib);
        Files.deleteIfExists(lib.resolve("libiperf3.so"));
        Files.createSymbolicLink(lib.resolve("libiperf3.so"), Paths.get("/usr/bin/iperf3"));
        Process server = new ProcessBuilder("iperf3", "-s", "-p", "5001").redirectErrorStream(true)
                .redirectOutput(Paths.get("target/iperf3-server.log").toFile()).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getApplicationInfo().nativeLibraryDir = lib.toString();
            shadowOf(app).grantPermissions(MainActivity.requiredPermissions);
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("iperfhost_a", wifi.getProperty("gateway")).commit();
            standInWifi(wifi);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
            MainActivity activity = controller.get();
            activity.getApplicationInfo().nativeLibraryDir = lib.toString();
            // About 70 s of app time, then until a running iperf test has finished
            for (int i = 0; i < 700 || MainActivity.scanController.iperfTask.running && i < 800; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // Leaving and coming back rebuilds the diagnosis and details texts from the latest values
            controller.pause().stop().restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("== Monitor ==");
            TextView[] values = {MonitorFragment.linkSpeedText, MonitorFragment.rssiText, MonitorFragment.channelText,
                    MonitorFragment.gatewayText, MonitorFragment.ipText, MonitorFragment.bssidText,
                    MonitorFragment.pingText, MonitorFragment.iperfText, MonitorFragment.speedText};
            String[] labels = {"link speed", "signal", "channel", "gateway", "IP address", "SSID, BSSID",
                    "wide-area ping", "iperf uplink", "iperf downlink"};
            for (int i = 0; i < values.length; i++) System.out.println(labels[i] + ": " + values[i].getText());
            System.out.println("== Diagnosis ==");
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DiagnosisFragment) System.out.println(((DiagnosisFragment) f).resultText.getText());
            }
            System.out.println("== CSV log ==");
            System.out.println(MainActivity.sbLogCsv);

            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            String[] pages = {"monitor", "diagnosis", "details"};
            for (int i = 0; i < pages.length; i++) {
                pager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                View root = activity.getWindow().getDecorView();
                Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bmp));
                try (FileOutputStream out = new FileOutputStream("target/" + pages[i] + ".png")) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } finally {
            server.destroy();
        }
    }
}
