/*
 * Runs the whole app for a long stretch on Robolectric with native graphics, using a local iperf3
 * server as the speed-test host. It then prints the monitor texts, the diagnosis text and the CSV
 * log, and writes a PNG of each page under target/. Every wait advances the looper and also sleeps
 * in real time, because pings and iperf progress outside the looper while the UI moves only when
 * the looper is idled.
 */
package com.valrorio.brarovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.brarovex.core.DiagnosisFragment;
import app.brarovex.core.MonitorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Properties;

/**
 * README's start command: Robolectric as the phone. Starts the app with the Wi-Fi stand-in of
 * stubs/wifi.properties, Debian's iperf3 as the bundled binary and as the server on port 5001,
 * runs the monitor for about a minute, then prints what the pages show and saves a PNG of each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The same properties give the Wi-Fi values and, below, the gateway address used as the
        // iperf host.
        Properties wifi = TestApp.wifi();
        Process server = TestApp.iperfServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("iperfhost_a", wifi.getProperty("gateway")).commit();
            // visible() attaches the window, so the decor view has a size when the pages are drawn
            // into bitmaps at the end.
            ActivityController<MainActivity> controller = TestApp.start(true, wifi).visible();
            MainActivity activity = controller.get();
            TestApp.linkIperf(activity);
            // About 70 s of app time, then until a running iperf test has finished
            for (int i = 0; i < 700 || MainActivity.scanController.iperfTask.running && i < 800; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The real sleep keeps the ping and iperf work outside the looper in step with the
                // app time that passes.
                Thread.sleep(100);
            }
            // Leaving and coming back rebuilds the diagnosis and details texts from the latest values
            controller.pause().stop().restart().start().resume();
            // Waiting for any running test to end, at most 20 s, makes the printed iperf texts
            // final.
            TestApp.waitFor(() -> !MainActivity.scanController.iperfTask.running);

            System.out.println("== Monitor ==");
            // The two arrays pair by index, so a text added to one needs its label at the same
            // place in the other.
            TextView[] values = {MonitorFragment.linkSpeedText, MonitorFragment.rssiText, MonitorFragment.channelText,
                    MonitorFragment.gatewayText, MonitorFragment.ipText, MonitorFragment.bssidText,
                    MonitorFragment.pingText, MonitorFragment.iperfText, MonitorFragment.speedText};
            String[] labels = {"link speed", "signal", "channel", "gateway", "IP address", "SSID, BSSID",
                    "wide-area ping", "iperf uplink", "iperf downlink"};
            for (int i = 0; i < values.length; i++) System.out.println(labels[i] + ": " + values[i].getText());
            System.out.println("== Diagnosis ==");
            // The diagnosis page is found by type among the attached fragments, and nothing is
            // printed if it is not attached.
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DiagnosisFragment) System.out.println(((DiagnosisFragment) f).resultText.getText());
            }
            System.out.println("== CSV log ==");
            System.out.println(MainActivity.sbLogCsv);

            // Switching without animation and then idling lets the pager lay out the chosen page
            // before the decor view is drawn into a bitmap of its own size.
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            String[] pages = {"monitor", "diagnosis", "details"};
            for (int i = 0; i < pages.length; i++) {
                pager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                View root = activity.getWindow().getDecorView();
                Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bmp));
                // The target/ folder already exists because linkIperf created target/native under
                // it. Each page overwrites its PNG from an earlier run.
                try (FileOutputStream out = new FileOutputStream("target/" + pages[i] + ".png")) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } finally {
            // The server is killed even if a step above throws.
            server.destroy();
        }
    }
}
