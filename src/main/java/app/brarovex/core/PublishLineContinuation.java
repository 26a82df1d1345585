package app.brarovex.core;

// Hands one line of iperf output to the runner
public final class PublishLineContinuation extends H.f_2 implements N.p_2 {
    public final IperfRunner iperfRunner;
    public final String line;

    /**
     * A null continuation builds a template only; d() makes the instance that runs, carrying the
     * same runner and line.
     */
    public PublishLineContinuation(IperfRunner iperfRunner, String line, F.d_2 continuation) {
        super(continuation)
        ;
        this.iperfRunner = iperfRunner;
        this.line = line;
    }

    @Override
    public final F.d_2 d(Object value, F.d_2 completion) {
        // Each launch gets a fresh copy bound to its completion, so one template can be launched
        // more than once.
        return new PublishLineContinuation(iperfRunner, line, completion);
    }

    @Override
    public final Object e(Object scope, Object continuation) {
        // Makes a bound copy and runs its body at once with the unit value.
        PublishLineContinuation publishLineContinuation = (PublishLineContinuation) d(scope, (F.d_2) continuation);
        D.f_2 unit = D.f_2.c;
        publishLineContinuation.f(unit);
        return unit;
    }

    @Override
    public final Object f(Object result) {
        android.support.v4.media.session.a_2.B(result);
        iperfRunner.onOutputLine(this.line);
        return D.f_2.c;
    }

}
