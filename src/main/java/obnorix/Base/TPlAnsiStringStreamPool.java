/*
 * Pools TPlAnsiStringStream objects over TPlCustomStringStreamPool; createUnderlyingStream makes
 * the base build this type, which is what lets acquireStream cast its result.
 */
package obnorix.Base;

public class TPlAnsiStringStreamPool extends TPlCustomStringStreamPool {
    public final TPlAnsiStringStream acquireStream() {
        return (TPlAnsiStringStream) internalAcquireStream();
    }

    public static void initTypedConsts() {
    }

    @Override
    public TPlCustomStringStream createUnderlyingStream() {
        return new TPlAnsiStringStream();
    }

    public final void releaseStream(TPlAnsiStringStream stream) {
        internalReleaseStream(stream);
    }


    static {
        initTypedConsts();
    }
}
