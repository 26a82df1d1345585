package app.brarovex.core;

// Reports a failed iperf run to the runner
public final class PublishErrorContinuation extends H.f_2 implements N.p_2 {
    public final IperfRunner iperfRunner;
    public final Exception e;

    /**
     * Built with a null continuation as a template; d() copies the runner and the exception into
     * the instance that runs.
     */
    public PublishErrorContinuation(IperfRunner iperfRunner, Exception e, F.d_2 continuation) {
        super(continuation)
        ;
        this.iperfRunner = iperfRunner;
        this.e = e;
    }

    @Override
    public final F.d_2 d(Object value, F.d_2 completion) {
        return new PublishErrorContinuation(iperfRunner, this.e, completion);
    }

    @Override
    public final Object e(Object scope, Object continuation) {
        PublishErrorContinuation publishErrorContinuation = (PublishErrorContinuation) d(scope, (F.d_2) continuation);
        D.f_2 unit = D.f_2.c;
        publishErrorContinuation.f(unit);
        return unit;
    }

    @Override
    public final Object f(Object result) {
        android.support.v4.media.session.a_2.B(result);
        // The failure goes through the same path as an output line, prefixed with ERROR. Nothing
        // in this class clears the running flag.
        String message = "ERROR " + this.e;
        iperfRunner.onOutputLine(message);
        return D.f_2.c;
    }

}
