package app.brarovex.core;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// Reports a failed iperf run to the runner
public final class PublishErrorContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final IperfRunner iperfRunner;
    public final Exception e;

    /**
     * Built with a null continuation as a template; create() copies the runner and the exception into
     * the instance that runs.
     */
    public PublishErrorContinuation(IperfRunner iperfRunner, Exception e, Continuation continuation) {
        super(2, continuation)
        ;
        this.iperfRunner = iperfRunner;
        this.e = e;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PublishErrorContinuation(iperfRunner, this.e, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        PublishErrorContinuation publishErrorContinuation = (PublishErrorContinuation) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        publishErrorContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The failure goes through the same path as an output line, prefixed with ERROR. Nothing
        // in this class clears the running flag.
        String message = "ERROR " + this.e;
        iperfRunner.onOutputLine(message);
        return Unit.INSTANCE;
    }

}
