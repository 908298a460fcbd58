/*
 * Keeps SAML sessions in an in-memory list, and every list operation runs between lock() and
 * unlock() around the write side of one shared resource. lock() records the owning thread and sets
 * the inherited FLocked flag, and unlock() clears both before releasing. Lookup and removal by
 * session string scan the list in order. clear() and Destroy() free every held session, while both
 * remove methods hand the removed session back to the caller without freeing it.
 */
package obnorix.SAMLCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;

public class TElMemorySessionManager extends TElCustomSessionManager {

    protected TElSharedResource FMtx;
    protected ArrayList FSessions;
    /**
     * Volatile so the owner check in lock() sees the value another thread last wrote, letting only
     * the holding thread skip the wait.
     */
    private volatile Thread FOwner;

    public TElMemorySessionManager() {
        super();
        FMtx = new TElSharedResource();
        FSessions = new ArrayList();
    }

    @Override
    public int add(TElSAMLSession session) {
        int result;

        result = 0;
        lock();
        try {
            // The value from add_2 is returned unchanged.
            result = FSessions.add_2(session);
        } finally {
            unlock();
        }

        return result;
    }

    public void clear() {
        TElSAMLSession session;

        lock();
        try {
            // With an empty list ntoDo is -1, so the loop body never runs.
            for (int ii = 0, ntoDo = FSessions.getCount() - 1; ntoDo >= ii; ii += 1) {
                Object[] sessionHolder = {(TElSAMLSession) FSessions.getItem(ii)};
                SBUtils.freeAndNil(sessionHolder);
                session = (TElSAMLSession) sessionHolder[0];
            }
            // The list is emptied only after every entry is freed, so no freed session is left in
            // it.
            FSessions.clear();
        } finally {
            unlock();
        }
    }

    public TElSAMLSession find(String session) {
        TElSAMLSession result;

        lock();
        try {
            // Only the first match is returned, so later entries with the same session string are
            // never found this way; the early return still passes through finally, so the lock is
            // released.
            for (int ii = 0, ntoDo = FSessions.getCount() - 1; ntoDo >= ii; ii += 1)
                if (SBStrUtils.stringEquals(session, ((TElSAMLSession) FSessions.getItem(ii)).getSession())) {
                    result = (TElSAMLSession) FSessions.getItem(ii);
                    return result;
                }
            result = null;
        } finally {
            unlock();
        }

        return result;
    }

    public int getCount() {
        int result;

        result = 0;
        lock();
        try {
            result = FSessions.getCount();
        } finally {
            unlock();
        }

        return result;
    }

    public TElSAMLSession getSession(int index) {
        TElSAMLSession result;

        result = null;
        lock();
        try {
            // The index is not checked here; out-of-range handling is left to getItem.
            result = (TElSAMLSession) FSessions.getItem(index);
        } finally {
            unlock();
        }

        return result;
    }

    @Override
    public void lock() {
        // Calls are not counted: a nested lock() by the thread holding the lock does not wait, and
        // the first unlock() releases the mutex. Inside a locked region, call no method that unlocks
        // unless the region may end there.
        if (FOwner != Thread.currentThread()) {
            FMtx.waitToWrite();
            FOwner = Thread.currentThread();
            // unlock() releases only when this flag is set, so an unlock() with no matching lock()
            // does nothing.
            FLocked = true;
        }
    }

    public TElSAMLSession remove(int index) {
        TElSAMLSession result;

        lock();
        try {
            result = (TElSAMLSession) FSessions.getItem(index);
            // The item is read before removeAt, because after removal the same index refers to the
            // next session.
            FSessions.removeAt(index);
        } finally {
            unlock();
        }

        return result;
    }

    public TElSAMLSession remove(String session) {
        TElSAMLSession result;

        lock();
        try {
            for (int ii = 0, ntoDo = FSessions.getCount() - 1; ntoDo >= ii; ii += 1)
                if (SBStrUtils.stringEquals(session, ((TElSAMLSession) FSessions.getItem(ii)).getSession())) {
                    result = (TElSAMLSession) FSessions.getItem(ii);
                    // The session leaves the list but is not freed; the caller now holds it.
                    FSessions.removeAt(ii);

                    return result;
                }
            result = null;
        } finally {
            unlock();
        }

        return result;
    }

    @Override
    public void Destroy() {
        TElSAMLSession session;

        // Takes the write lock directly instead of through lock(), so FOwner and FLocked are not
        // changed.
        FMtx.waitToWrite();
        try {
            for (int ii = 0, ntoDo = FSessions.getCount() - 1; ntoDo >= ii; ii += 1) {
                Object[] sessionHolder = {(TElSAMLSession) FSessions.getItem(ii)};
                SBUtils.freeAndNil(sessionHolder);
                session = (TElSAMLSession) sessionHolder[0];
            }
            Object[] sessionsHolder = {FSessions};
            SBUtils.freeAndNil(sessionsHolder);
            FSessions = (ArrayList) sessionsHolder[0];
        } finally {
            // Freeing the mutex in finally means it is freed even if freeing a session throws.
            Object[] mtxHolder = {FMtx};
            SBUtils.freeAndNil(mtxHolder);
            FMtx = (TElSharedResource) mtxHolder[0];
        }

        super.Destroy();
    }

    @Override
    public void unlock() {
        if (FLocked) {
            FLocked = false;
            // FOwner is cleared before done() because once the mutex is released another thread
            // may take it and set FOwner, and clearing it afterwards would erase that thread's
            // ownership.
            FOwner = null;
            FMtx.done();
        }
    }
}
