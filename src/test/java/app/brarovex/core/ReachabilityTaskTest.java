/*
 * Runs ReachabilityTask.doInBackground directly on the test thread against local addresses. It
 * checks which target is picked and that MainActivity.reachableTarget keeps its old value when
 * none answers.
 */
package app.brarovex.core;

import static org.junit.Assert.assertEquals;

import com.valrorio.brarovex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ReachabilityTaskTest {

    @Test
    public void firstTargetThatAcceptsWinsAndNoneKeepsThePrevious() throws Exception {
        MainActivity.reachableTarget = "previous";
        try (ServerSocket server = new ServerSocket(5001, 1, InetAddress.getByName("127.0.0.3"))) {
            assertEquals("127.0.0.3", new ReachabilityTask().doInBackground(new String[]{"", "127.0.0.4", "127.0.0.3"}));
        }
        // A null entry is skipped without error, and with no target accepting, the result is the
        // value reachableTarget held before.
        assertEquals("previous", new ReachabilityTask().doInBackground(new String[]{"127.0.0.4", null}));
        // a server name that does not resolve leaves no open probe socket behind
        int openFiles = new File("/proc/self/fd").list().length;
        new ReachabilityTask().doInBackground(new String[]{"no-such-host.invalid", "no-such-host.invalid"});
        assertEquals(openFiles, new File("/proc/self/fd").list().length);
    }
}
