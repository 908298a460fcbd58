/*
 * Runs processOnce on a worker thread each time startEvent is signalled, or repeatedly until
 * termination when autoReset is true. Once the loop ends it signals doneEvent after onFinished.
 * Destroy relies on that order: it requests termination, wakes the loop and waits for doneEvent
 * before dropping its references.
 */
package app.signing;

import obnorix.Base.ManualResetEvent;
import obnorix.Base.TElThread;

public abstract class ThreadLoopBase extends TElThread {
    public final boolean autoReset;
    public WebDavServer handler;
    public ManualResetEvent startEvent;
    public ManualResetEvent doneEvent;

    @Override
    public final void Destroy() {
        terminate();
        startEvent.set();
        doneEvent.waitOne();
        startEvent = null;
        doneEvent = null;
        handler = null;
    }

    public ThreadLoopBase(WebDavServer homePage, boolean manualProgress) {
        super(false);
        autoReset = manualProgress;
        handler = homePage;
        startEvent = new ManualResetEvent(false);
        doneEvent = new ManualResetEvent(false);
    }

    public abstract void onFinished();

    public abstract void processOnce();

    @Override
    public final void execute() {
        try {
            Throwable throwable = null;
            try {
                while (true) {
                    startEvent.waitOne();
                    // Resetting right after waking means a signal that arrives during processOnce
                    // stays set for the next pass instead of being lost.
                    startEvent.reset();
                    if (getTerminated()) break;
                    processOnce();
                    if (getTerminated()) break;
                    if (autoReset) startEvent.set();
                }
            } catch (Throwable throwable2) {
                throwable = throwable2;
            }
            // Runs even when processOnce throws; the error is rethrown only after doneEvent is
            // set, so Destroy is not left waiting.
            onFinished();
            doneEvent.set();
            if (throwable != null) throw throwable;
        } catch (Throwable throwable3) {
            throw rethrowUnchecked(throwable3);
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
} // End ThreadLoopBase
