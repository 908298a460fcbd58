/*
 * Gives mutual exclusion over a ReentrantLock: enter blocks until the lock is held and leave
 * releases it. A thread may enter again while holding the lock and must leave once per enter.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.concurrent.locks.ReentrantLock;

public class TCriticalSection extends DestructibleObject {

    ReentrantLock FLock = new ReentrantLock();

    public final void enter() {
        FLock.lock();
    }

    /**
     * Calling this from a thread that does not hold the lock throws IllegalMonitorStateException.
     */
    public final void leave() {
        FLock.unlock();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
