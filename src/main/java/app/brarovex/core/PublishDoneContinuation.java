package app.brarovex.core;

// Tells the runner that the iperf output has ended
public final class PublishDoneContinuation extends H.f_2 implements N.p_2 {
    public final IperfRunner iperfRunner;

    /**
     * Built with a null continuation as a template; d() makes the copy that actually runs.
     */
    public PublishDoneContinuation(IperfRunner iperfRunner, F.d_2 continuation) {
        super(continuation)
        ;
        this.iperfRunner = iperfRunner;
    }

    @Override
    public final F.d_2 d(Object value, F.d_2 completion) {
        return new PublishDoneContinuation(iperfRunner, completion);
    }

    @Override
    public final Object e(Object scope, Object continuation) {
        PublishDoneContinuation publishDoneContinuation = (PublishDoneContinuation) d(scope, (F.d_2) continuation);
        D.f_2 unit = D.f_2.c;
        publishDoneContinuation.f(unit);
        return unit;
    }

    @Override
    public final Object f(Object result) {
        android.support.v4.media.session.a_2.B(result);
        // _DONE_ is the sentinel that onOutputLine matches to end a run, so it must stay identical
        // to the string checked there.
        iperfRunner.onOutputLine("_DONE_");
        return D.f_2.c;
    }

}
