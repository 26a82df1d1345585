/*
 * Checks the pure helpers of SignalColors. One maps a value to red, orange or green by a range
 * whose direction decides whether high or low is good, and others pick a range by a numeric type
 * or name a progress-bar drawable. The rest turn Wi-Fi frequencies into channels and packed
 * integers into dotted addresses.
 */
package app.brarovex.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignalColorsTest {
    /**
     * Colours are compared as the ARGB strings the helpers return, with the full-alpha ff prefix.
     */
    static final String RED = "#ffff0000", ORANGE = "#ffffa500", GREEN = "#ff00ff00";

    @Test
    public void higherIsBetterWhenLowIsBelowHigh() {
        // On signalRange, -80 is red, -70 orange and -60 green, so a stronger RSSI scores better.
        // A value of -101, below all of these, is still red.
        assertEquals(RED, SignalColors.colorForRange(SignalColors.signalRange, -80));
        assertEquals(ORANGE, SignalColors.colorForRange(SignalColors.signalRange, -70));
        assertEquals(GREEN, SignalColors.colorForRange(SignalColors.signalRange, -60));
        assertEquals(RED, SignalColors.colorForRange(SignalColors.signalRange, -101));
        assertEquals(RED, SignalColors.colorForRange(SignalColors.linkRateRange, 12));
        assertEquals(GREEN, SignalColors.colorForRange(SignalColors.linkRateRange, 72));
    }

    @Test
    public void lowerIsBetterForLatencies() {
        // On wanPingRange the order flips: 20 ms is green, 50 orange, 120 red, and 6000 is still
        // red.
        assertEquals(RED, SignalColors.colorForRange(SignalColors.wanPingRange, 120));
        assertEquals(ORANGE, SignalColors.colorForRange(SignalColors.wanPingRange, 50));
        assertEquals(GREEN, SignalColors.colorForRange(SignalColors.wanPingRange, 20));
        assertEquals(RED, SignalColors.colorForRange(SignalColors.wanPingRange, 6000));
        assertEquals(GREEN, SignalColors.colorForRange(SignalColors.lanPingRange, 1));
        assertEquals(RED, SignalColors.colorForRange(SignalColors.lanPingRange, 40));
        // A value of -1, which parsePingTime gives for a line that is not a reply, maps to red on
        // lanPingRange.
        assertEquals(RED, SignalColors.colorForRange(SignalColors.lanPingRange, -1));
    }

    @Test
    public void typesAndProgressBarsPickTheirRange() {
        // Type 2 gives the same green for -60 as signalRange does. Type 21 gives plain white for
        // 60, a string without the alpha prefix.
        assertEquals(GREEN, SignalColors.colorForType(2, -60));
        assertEquals("#ffffff", SignalColors.colorForType(21, 60));
        // For types 21 and 22, 20 is red, 50 orange and 51 green, while type 3 gives red even for
        // 90.
        assertEquals("progress_bar_red", SignalColors.progressBarColor(21, 20));
        assertEquals("progress_bar_orange", SignalColors.progressBarColor(22, 50));
        assertEquals("progress_bar_green", SignalColors.progressBarColor(21, 51));
        assertEquals("progress_bar_red", SignalColors.progressBarColor(3, 90));
    }

    @Test
    public void channelsAndAddressesConvert() {
        // With 5 MHz spacing, 2437 is channel 6, 5180 is channel 36 and 5825 is channel 165, while
        // 2484 gives 0.
        assertEquals(6, SignalColors.channelFromFrequency(2437));
        assertEquals(36, SignalColors.channelFromFrequency(5180));
        assertEquals(165, SignalColors.channelFromFrequency(5825));
        assertEquals(0, SignalColors.channelFromFrequency(2484));
        // The first octet sits in the lowest byte: 0x0200007f has 0x7f, 127, at the bottom and
        // 0x02 at the top, so it reads 127.0.0.2.
        assertEquals("127.0.0.2", SignalColors.ipToString(0x0200007f));
        assertEquals("192.168.1.254", SignalColors.ipToString(0xfe01a8c0));
    }
}
