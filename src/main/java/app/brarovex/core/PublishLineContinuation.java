package app.brarovex.core;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// Hands one line of iperf output to the runner
public final class PublishLineContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final IperfRunner iperfRunner;
    public final String line;

    /**
     * A null continuation builds a template only; create() makes the instance that runs, carrying the
     * same runner and line.
     */
    public PublishLineContinuation(IperfRunner iperfRunner, String line, Continuation continuation) {
        super(2, continuation)
        ;
        this.iperfRunner = iperfRunner;
        this.line = line;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each launch gets a fresh copy bound to its completion, so one template can be launched
        // more than once.
        return new PublishLineContinuation(iperfRunner, line, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Makes a bound copy and runs its body at once with the unit value.
        PublishLineContinuation publishLineContinuation = (PublishLineContinuation) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        publishLineContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        iperfRunner.onOutputLine(this.line);
        return Unit.INSTANCE;
    }

}
