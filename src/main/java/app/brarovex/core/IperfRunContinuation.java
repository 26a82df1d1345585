/*
 * Runs one iperf3 process on a background coroutine and relays its output to IperfRunner on the
 * main thread. IperfRunner.startIperf launches an instance on the IO dispatcher. invokeSuspend
 * builds the command from the native library path and the caller's arguments, reads the merged
 * output line by line, and launches a PublishLineContinuation per line. At end of stream it
 * launches a PublishDoneContinuation; on an exception it launches a PublishErrorContinuation
 * instead. The runner's stopRequested flag is polled between lines to end the process early.
 */
package app.brarovex.core;

import android.util.Log;

import com.valrorio.brarovex.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;

// Runs the bundled iperf3 binary and forwards its output lines to the main dispatcher
public final class IperfRunContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The CoroutineScope given to create(). It is the parent of every main-thread launch below, so
     * those launches belong to this run's job.
     */
    public Object scope;
    public final IperfRunner iperfRunner;
    public final String iperfArgs;

    public IperfRunContinuation(IperfRunner iperfRunner, String iperfArgs, Continuation continuation) {
        super(2, continuation)
        ;
        this.iperfRunner = iperfRunner;
        this.iperfArgs = iperfArgs;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each start gets a fresh instance carrying the scope, separate from the template built in
        // startIperf.
        IperfRunContinuation iperfRunContinuation = new IperfRunContinuation(iperfRunner, iperfArgs, completion);
        iperfRunContinuation.scope = value;
        return iperfRunContinuation;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Runs the body straight away on the caller's thread. The body never suspends, so Unit can
        // be returned directly.
        IperfRunContinuation iperfRunContinuation = (IperfRunContinuation) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        iperfRunContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        // scope is filled in only by create(), so this body expects an instance created through
        // create() or invoke().
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        ResultKt.throwOnFailure(result);
        try {
            File libDir = new File(MainActivity.instance.getApplicationInfo().nativeLibraryDir);

            String libPath = libDir.getAbsolutePath();

            // The executable is stored as libiperf<version>.so in the native library directory.
            // --forceflush, appended after the caller's arguments, makes iperf3 flush each line as
            // it is produced.
            String builtinCmd = libPath + "/libiperf" + MainActivity.iperfVersion + ".so " + iperfArgs + " --forceflush";
            Log.d("Iperf", "starting iPerf3 " + libPath)
            ;
            // Splitting on single spaces means no argument may contain a space, and a double space
            // in iperfArgs yields an empty argument.
            String[] command = StringsKt.split(builtinCmd, new String[]{" "}, false, 0).toArray(new String[0]);
            ProcessBuilder builder = new ProcessBuilder(Arrays.copyOf(command, command.length));
            // Gives the process a writable directory for the temporary files iperf3 creates.
            builder.environment().put("TMPDIR", MainActivity.instance.getCodeCacheDir().getAbsolutePath());

            // Merging stderr into stdout means error text also arrives as lines for the runner to
            // parse.
            Process proc = builder.redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            Sequence<String> lineList = TextStreamsKt.lineSequence(reader);

            Iterator lineListIterator = lineList.iterator();
            while (lineListIterator.hasNext()) {
                // The flag is checked only before each line is read, so a stop takes effect at the
                // next output line. A stopped run clears running itself and posts no done message.
                if (iperfRunner.stopRequested) {
                    iperfRunner.running = false;
                    proc.destroy();
                    return unit;
                }
                String line = (String) lineListIterator.next();

                Log.v("Iperf", "line: " + line);
                PublishLineContinuation publishLineContinuation = new PublishLineContinuation(iperfRunner, line, null);

                // Each line is a separate launch on the main dispatcher, so the runner's fields
                // and the progress views are touched only on the UI thread.
                BuildersKt.launch(coroutineScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, publishLineContinuation);
            }
            PublishDoneContinuation publishDoneContinuation = new PublishDoneContinuation(iperfRunner, null);

            BuildersKt.launch(coroutineScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, publishDoneContinuation);

            reader.close();
            proc.destroy();
        } catch (Exception e) {
            Log.e("Iperf", "Exception running iperf3 " + e);
            PublishErrorContinuation publishErrorContinuation = new PublishErrorContinuation(iperfRunner, e, null);

            // On any failure the runner receives a line starting with "ERROR " instead of the done
            // marker.
            BuildersKt.launch(coroutineScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, publishErrorContinuation);

        }
        return unit;
    }
}
