package app.brarovex.core;

import android.util.Log;

import com.valrorio.brarovex.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;

// Runs the bundled iperf3 binary and forwards its output lines to the main dispatcher
public final class IperfRunContinuation extends H.f_2 implements N.p_2 {
    public Object scope;
    public final IperfRunner iperfRunner;
    public final String iperfArgs;

    public IperfRunContinuation(IperfRunner iperfRunner, String iperfArgs, F.d_2 continuation) {
        super(continuation)
        ;
        this.iperfRunner = iperfRunner;
        this.iperfArgs = iperfArgs;
    }

    @Override
    public final F.d_2 d(Object value, F.d_2 completion) {
        IperfRunContinuation iperfRunContinuation = new IperfRunContinuation(iperfRunner, iperfArgs, completion);
        iperfRunContinuation.scope = value;
        return iperfRunContinuation;
    }

    @Override
    public final Object e(Object scope, Object continuation) {
        IperfRunContinuation iperfRunContinuation = (IperfRunContinuation) d(scope, (F.d_2) continuation);
        D.f_2 unit = D.f_2.c;
        iperfRunContinuation.f(unit);
        return unit;
    }

    @Override
    public final Object f(Object result) {
        D.f_2 unit = D.f_2.c;
        // scope is filled in only by d(), so this body expects an instance created through d() or
        // e().
        V.l_2 coroutineScope = (V.l_2) this.scope;
        android.support.v4.media.session.a_2.B(result);
        try {
            File libDir = new File(MainActivity.instance.getApplicationInfo().nativeLibraryDir);

            String libPath = libDir.getAbsolutePath();

            // The binary is looked up in the app's native library directory as libiperf plus
            // MainActivity.iperfVersion plus .so. --forceflush makes iperf3 flush each interval
            // line as soon as it is written, so lines arrive while the test runs.
            String builtinCmd = libPath + "/libiperf" + MainActivity.iperfVersion + ".so " + iperfArgs + " --forceflush";
            Log.d("Iperf", "starting iPerf3 " + libPath)
            ;
            String[] command = (String[]) U.j_2.J(builtinCmd, new String[]{" "}).toArray(new String[0]);
            ProcessBuilder builder = new ProcessBuilder(Arrays.copyOf(command, command.length));
            // iperf3 creates its temporary file under TMPDIR, so this points it at the app's own
            // code cache directory.
            builder.environment().put("TMPDIR", MainActivity.instance.getCodeCacheDir().getAbsolutePath());

            // stderr is merged into stdout so error messages arrive in the same line stream as the
            // results.
            Process proc = builder.redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            T.a_2 lineList = new T.a_2(new L.b_2(0, reader));

            Iterator lineListIterator = lineList.iterator();
            while (lineListIterator.hasNext()) {
                // A stop request is noticed only between lines, so a silent iperf keeps running
                // until it prints again. A stopped run never publishes _DONE_.
                if (iperfRunner.stopRequested) {
                    iperfRunner.running = false;
                    proc.destroy();
                    return unit;
                }
                String line = (String) lineListIterator.next();

                Log.v("Iperf", "line: " + line);
                PublishLineContinuation publishLineContinuation = new PublishLineContinuation(iperfRunner, line, null);

                // Each line is handed to its own launched coroutine rather than handled on this
                // reading thread.
                V.n_2.d(coroutineScope, kotlinx.coroutines.internal.k_2.a, publishLineContinuation);
            }
            PublishDoneContinuation publishDoneContinuation = new PublishDoneContinuation(iperfRunner, null);

            // _DONE_ is published only when the output ends normally; the catch below publishes an
            // ERROR line instead.
            V.n_2.d(coroutineScope, kotlinx.coroutines.internal.k_2.a, publishDoneContinuation);

            reader.close();
            proc.destroy();
        } catch (Exception e) {
            // Any failure, including one while starting the process, ends the run with an ERROR
            // line and no _DONE_.
            Log.e("Iperf", "Exception running iperf3 " + e);
            PublishErrorContinuation publishErrorContinuation = new PublishErrorContinuation(iperfRunner, e, null);

            V.n_2.d(coroutineScope, kotlinx.coroutines.internal.k_2.a, publishErrorContinuation);

        }
        return unit;
    }
}
