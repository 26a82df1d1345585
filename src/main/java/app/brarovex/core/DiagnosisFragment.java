/*
 * Shows one diagnosis text, built from the latest measurements, each time the fragment starts.
 * onCreateView inflates the layout and keeps the result TextView. onStart then walks the tests in
 * chain order: Wi-Fi signal, link rate, gateway ping, wide-area ping, then the iPerf uplink and
 * downlink speeds. It reports the first test whose value maps to the red colour in SignalColors.
 * Values are read from MainActivity.scanController and from static arrays on MonitorFragment, so
 * those must hold results before this fragment starts. The other lifecycle callbacks only log.
 */
package app.brarovex.core;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrorio.brarovex.MainActivity;
import com.valrorio.brarovex.R;

public class DiagnosisFragment extends Fragment {

    /**
     * Assigned in onCreateView and written in onStart; the fragment lifecycle creates the view
     * before onStart runs.
     */
    public TextView resultText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("DiagnosisFragment", "onCreateView diagnosisFragment");
        View diagnosisFragmentView = inflater.inflate(R.layout.fragment_diagnosis, container, false);

            this.resultText = (TextView) diagnosisFragmentView.findViewById(R.id.resultText);
        return diagnosisFragmentView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Log.i("DiagnosisFragment", "onStart diagnosisFragment");
        // The shared MonitorFragment held by MainActivity supplies rssi, linkSpeed and
        // pingResults. The wide-area ping and speed results come from MonitorFragment statics
        // instead.
        MonitorFragment scanController = MainActivity.scanController;
        String resultString;
        // The first test along the chain that shows the bad colour decides the diagnosis
        if (SignalColors.colorForRange(SignalColors.signalRange, scanController.rssi).equalsIgnoreCase("#ffff0000")) {
            resultString = "01 Failed Wi-Fi signal strength test - Bad Wi-Fi signal.\n" +
            "\n" +
            "The Wi-Fi signal strength is low or very low.  Without a good Wi-Fi signal the connection will be poor.  The access point you are connected to is showing a very low signal.  This may be because it is distant.  Or, even if there is a suitable access point (with an SSID your device is configured to connect to) the device may be connected to a more distant access point.\n" +
            "\n" +
            "01 How to get a stronger Wi-Fi signal:" +
            "\n_If the app shows 'this AP' much weaker than 'best AP' switch Wi-Fi off and on again to see if your device can find and connect to a stronger access point?" +
            "\n_If 'this AP' is equal to 'best AP' is the signal still weak?  How many bars showing on the Wi-Fi fan icon?  Try moving to a spot with more bars?\n";
        } else if (SignalColors.colorForRange(SignalColors.linkRateRange, scanController.linkSpeed).equalsIgnoreCase("#ffff0000")) {
            // Reached only when signal strength is not red, which is why this text states the
            // signal is good.
            resultString = "02 Failed Wi-Fi connection rate test - Wi-Fi signal strength is good.\n" +
                    "\n" +
                    "The Wi-Fi signal strength is adequate but the connection rate is low.  This combination of a good Wi-Fi signal but bad Wi-Fi connection rate is often caused by retransmissions due to Wi-Fi or non Wi-Fi interference.\n" +
                    "\n" +
                    "02 How to get a better Wi-Fi connection rate:\n" +
                    "_Are there any microwave ovens, cordless phones, baby monitors, cordless keyboads, mice or headsets or any other wireless devices close by?\n" +
                    "_Are there other Wi-Fi networks operating nearby? (not usually a problem unless traffic is heavy and on the same channel as your access point)\n" +
                    "_Can you move somewhere that might be away from interference and/or get a stronger Wi-Fi signal?\n" +
                    "_Can you move near another access point that may be on another RF channel?\n";
        } else if (SignalColors.colorForRange(SignalColors.lanPingRange, scanController.pingResults[1]).equalsIgnoreCase("#ffff0000")) {
            resultString = "03 Failed local gateway ping test. Wi-Fi connection is good.\n" +
                    "\n" +
                    "The Wi-Fi connection rate is adequate but the round-trip time to ping the local network router is long.  This combination of a good Wi-Fi connection but slow gateway pings can be caused by authentication failure, IP addressing problems or wired network configuration.\n" +
                    "\n" +
                    "03 How to get a better local gateway ping result:" +
                    "\n_Is the IP address on the AirO screen 0.0.0.0?  Then you don't have a good IP address.\n" +
                    "_Maybe you need to open a Web browser and click 'accept' to get on the network?\n" +
                    "_Is your device properly authenticated to the access point?\n" +
                    "_Try switching Wi-Fi off then on again and see if you get a good address?\n" +
                    "_There may be a problem with the Wi-Fi access point IP configuration or DHCP?\n";
        } else if (SignalColors.colorForRange(SignalColors.wanPingRange, MonitorFragment.wanPingResults[1]).equalsIgnoreCase("#ffff0000")) {
            resultString = "04 Failed wide area ping test - Wi-Fi network is good.\n" +
                    "\n" +
                    "The ping test to the local gateway is adequate but the round-trip time to ping the wide area server is long.  The combination of good pings to the gateway but slow wide area pings can be caused by problems in the wired wide-area network from your access point to the wide area server. The target wide area server is an IP address configured in 'settings' of this app:  it should have an iPerf program running in server mode, although this is not necessary for the ping test." +
                    "\n\n04 How to get a better wide area ping result:" +
                    "\n_Check the wide area (iPerf) server IP address setting for this app is good." +
                    "\n_Try reaching the IP address from another device." +
                    "\n_There may be a problem between your access point and the Internet, or the wide area server may not be reachable over the Internet.\n";
        } else {
            // IperfRunner.parseRate fills these arrays as [time of result, rate]. The rate is
            // already scaled, with kbit/s and Gbit/s converted to Mbit/s, and passed through
            // MonitorFragment.valueIfFresh.
            double[] uplinkResults = MonitorFragment.iperfUplinkResults;
            double[] downlinkResults = MonitorFragment.iperfDownlinkResults;
            Log.v("DiagnosisFragment", "iperfAnythingTest with rates " + uplinkResults[1] + "  " + downlinkResults[1]);
            // -1 in both directions means neither speed test connected
            if (uplinkResults[1] == -1.0 && downlinkResults[1] == -1.0) {
                resultString = "05 Failed wide area speed test - Wi-Fi network is good.\n" +
                        "\n" +
                        "The ping test to the wide area server is adequate but neither uplink nor downlink speed tests connected.  The combination of good wide area pings and no speed test connections can occur when the speed test (iPerf) service is down or if bandwidth in the Wi-Fi link or the Internet connection is very constricted.\n" +
                        "\n" +
                        "05 How to get a better speed test result:\n" +
                        "_There's not much you can do directly.  The Wi-Fi connection looks good.\n" +
                        "_If it's just the speed test (iPerf) service that's down, your data services may not be affected so not to worry?\n" +
                        "_If you are on a corporate network, send a trouble report to your network help desk? (use the button on the app)\n" +
                        "_If you are on a home network, your broadband connection may be congested or slow.\n";
            } else if (!SignalColors.colorForRange(SignalColors.uploadRange, (long) uplinkResults[1]).equalsIgnoreCase("#ffff0000") &&
                    !SignalColors.colorForRange(SignalColors.downloadRange, (long) downlinkResults[1]).equalsIgnoreCase("#ffff0000")) {
                // The all-clear needs neither speed to be red. Rates are cast to long before the
                // lookup, so 0.85 Mbit/s is judged as 0 and 12.7 as 12.
                resultString = "99 We can't see anything wrong with your network.\n" +
                        "\n" +
                        "All the tests along the chain seem good or better.  We're stumped, we can't see anything wrong.\n" +
                        "\n" +
                        "99 What you can do if you are not getting good performance:" +
                        "\n_If you are on a corporate network, send a trouble report to your network help desk? (use the button on the app)\n";
            } else {
                // Reached when at least one direction's truncated rate maps to red.
                resultString = "06 Failed wide area speed test - Wi-Fi network is good.\n" +
                        "\n" +
                        "The ping test to the wide area server is adequate but uplink and/or downlink speed tests are slow or very slow.  The combination of good wide area pings and bad speed tests can occur when wide-area bandwidth is severely restricted or distances are very long. or if bandwidth in the Wi-Fi link or the Internet connection is very constricted.\n" +
                        "\n" +
                        "06 How to get a better speed test result:\n" +
                        "_There's not much you can do directly.  The Wi-Fi connection looks good.\n" +
                        "_If you are on a corporate network, send a trouble report to your network help desk? (use the button on the app)\n" +
                        "_If you are on a home network, your broadband connection may be congested or slow.\n";
            }
        }
        // The text is rebuilt on every start, so returning to this screen re-evaluates the latest
        // measurements.
        resultText.setText(resultString);
    }

    /**
     * This callback and the three after it only log and defer to Fragment.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Log.i("DiagnosisFragment", "onResume diagnosisFragment");
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.i("DiagnosisFragment", "onPause");
    }

    @Override
    public final void onStop() {
        super.onStop();
        Log.i("DiagnosisFragment", "onStop diagnosisFragment");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.i("DiagnosisFragment", "onDestroy diagnosisFragment");
    }



}
