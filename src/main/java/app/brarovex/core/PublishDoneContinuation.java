/*
 * Main-thread step that tells IperfRunner the iperf output has ended by passing the _DONE_ marker
 * to onOutputLine. IperfRunContinuation launches it after the last line has been read. create
 * builds the copy that runs, and invoke executes its body at once and returns Unit.
 */
package app.brarovex.core;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// Tells the runner that the iperf output has ended
public final class PublishDoneContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final IperfRunner iperfRunner;

    /**
     * Built with a null continuation as a template; create() makes the copy that actually runs.
     */
    public PublishDoneContinuation(IperfRunner iperfRunner, Continuation continuation) {
        super(2, continuation)
        ;
        this.iperfRunner = iperfRunner;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PublishDoneContinuation(iperfRunner, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        PublishDoneContinuation publishDoneContinuation = (PublishDoneContinuation) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        publishDoneContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The marker makes onOutputLine stop the progress animation for the current direction and
        // clear running, so a new run can start.
        iperfRunner.onOutputLine("_DONE_");
        return Unit.INSTANCE;
    }

}
