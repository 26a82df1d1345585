/*
 * Feeds single lines of ping output to PingTask.parsePingTime and checks the whole-millisecond
 * value it returns, or -1 when a line does not count as a reply.
 */
package app.brarovex.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PingTaskTest {

    @Test
    public void parsePingTimeTakesWholeMillisecondsOfARealReply() {
        PingTask gateway = new PingTask(0);
        // The fraction is cut off, not rounded: 12.3 gives 12 and 31.9 below gives 31. A reply of
        // 0.045 gives 0 but still counts, unlike a literal time=0.
        assertEquals(12L, (long) gateway.parsePingTime("64 bytes from 192.168.1.1: icmp_seq=1 ttl=64 time=12.3 ms"));
        assertEquals(0L, (long) gateway.parsePingTime("64 bytes from 127.0.0.2: icmp_seq=1 ttl=64 time=0.045 ms"));
        // replies naming 127.0.0.1, a literal 0 and a time without ms count as none
        assertEquals(-1L, (long) gateway.parsePingTime("64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.03 ms"));
        assertEquals(-1L, (long) gateway.parsePingTime("64 bytes from 192.168.1.1: icmp_seq=1 ttl=64 time=0 ms"));
        assertEquals(-1L, (long) gateway.parsePingTime("64 bytes from 192.168.1.1: icmp_seq=1 ttl=64 time=7"));
        // The header line that ping prints before any reply has no time field and so also gives
        // -1.
        assertEquals(-1L, (long) gateway.parsePingTime("PING 192.168.1.1 (192.168.1.1) 56(84) bytes of data."));
        // A PingTask built with 1 instead of 0 reads this reply by the same rule.
        assertEquals(31L, (long) new PingTask(1).parsePingTime("64 bytes from 203.0.113.5: icmp_seq=2 ttl=52 time=31.9 ms"));
    }
}
