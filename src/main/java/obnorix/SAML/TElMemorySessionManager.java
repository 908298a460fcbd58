/*
 * Keeps SAML sessions in an in-memory list guarded by write access on FMtx. lock and unlock are
 * overridden to record the owning thread. Every public operation brackets its work with lock() and
 * an unlock() in finally, so only one thread touches the list at a time, even for reads. find and
 * remove by name scan linearly with getSession and act on the first match. clear and Destroy pass
 * every session to freeAndNil, whereas both remove overloads hand the session back and leave it to
 * the caller.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;

/**
* <p>Provides basic in-memory session manager.</p>
* 
*/
public class TElMemorySessionManager extends TElCustomSessionManager {

protected TElSharedResource FMtx = new TElSharedResource();
protected ArrayList FSessions = new ArrayList();
/**
 * This is the thread that currently holds write access, or null when no thread does. It is
 * volatile so the ownership test in lock reads the latest value.
 */
private volatile Thread FOwner = null;

	static {
		fpc_init_typed_consts_helper();
	}


	@Override
	public int add(TElSAMLSession ASession) {
		int result;
		lock();
		try {
			result = FSessions.add_2(ASession);
		} finally {
			unlock();
		}
		return result;
	}

	@Override
	public void clear() {
		lock();
		try {
			// Every session goes through freeAndNil before the list is emptied. Sessions returned
			// earlier by find or getSession are included.
			for (int i = 0, ForTmp1 = (FSessions.getCount() - 1); i <= ForTmp1; i++) {
				
				Object[] tempObj__ = new Object[1];
				tempObj__[0] = (TElSAMLSession)FSessions.getItem(i);
				SBUtils.freeAndNil(tempObj__);
				TElSAMLSession tmp = (TElSAMLSession) tempObj__[0];
			}
			FSessions.clear();
		} finally {
			unlock();
		}
	}

	@Override
	public TElSAMLSession find(String ASession) {
		TElSAMLSession result;
		result = null;
		lock();
		try {
			for (int i = 0, ForTmp1 = (FSessions.getCount() - 1); i <= ForTmp1; i++) {
				
				// The match is on the session string, and the first matching entry is returned if
				// several share the same value.
				if (SBStrUtils.stringEquals(ASession, ((TElSAMLSession)FSessions.getItem(i)).getSession())) {
					// Returning from inside try still runs the finally block, so the lock is
					// released on a hit as well as a miss.
					return (TElSAMLSession)FSessions.getItem(i);
				}
			}
		} finally {
			unlock();
		}
		return result;
	}

	@Override
	public TElSAMLSession remove(int AIndex) {
		TElSAMLSession result;
		lock();
		try {
			result = (TElSAMLSession)FSessions.getItem(AIndex);
			// The session is only taken out of the list, not freed, so the caller now owns it.
			FSessions.removeAt(AIndex);
		} finally {
			unlock();
		}
		return result;
	}

	@Override
	public TElSAMLSession remove(String ASession) {
		TElSAMLSession result;
		lock();
		try {
			for (int i = 0, ForTmp1 = (FSessions.getCount() - 1); i <= ForTmp1; i++) {
				
				if (SBStrUtils.stringEquals(ASession, ((TElSAMLSession)FSessions.getItem(i)).getSession())) {
					result = (TElSAMLSession)FSessions.getItem(i);
					// The method returns straight after removeAt, so the loop never uses the bound
					// it computed before the list shrank.
					FSessions.removeAt(i);
					return result;
				}
			}
			return null;
		} finally {
			unlock();
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		FMtx.waitToWrite();
		try {
			// Sessions are freed first, then the list, and the mutex is freed in finally even if
			// freeing a session throws.
			for (int i = 0, ForTmp1 = (FSessions.getCount() - 1); i <= ForTmp1; i++) {
				
				Object[] tempObj__ = new Object[1];
				tempObj__[0] = (TElSAMLSession)FSessions.getItem(i);
				SBUtils.freeAndNil(tempObj__);
				TElSAMLSession tmp = (TElSAMLSession) tempObj__[0];
			}
			Object[] tempObj__3 = new Object[1];
			tempObj__3[0] = FSessions;
			SBUtils.freeAndNil(tempObj__3);
			FSessions = (ArrayList) tempObj__3[0];
		} finally {
			Object[] tempObj__4 = new Object[1];
			tempObj__4[0] = FMtx;
			SBUtils.freeAndNil(tempObj__4);
			FMtx = (TElSharedResource) tempObj__4[0];
		}
		super.Destroy();
	}


	@Override
	public void unlock() {
		// The guard makes an unlock without a matching lock a no-op, so done() is not called on a
		// mutex this instance does not hold.
		if (FLocked) {
			FLocked = false;
			FOwner = null;
			FMtx.done();
		}
	}


	/**
	 * A second lock() from the thread holding the lock is a no-op instead of waiting again on the write lock. A nested
	 * call's unlock() then clears FLocked and releases the mutex held by the outer caller.
	 */
	@Override
	public void lock() {
		if (FOwner != Thread.currentThread()) {
			FMtx.waitToWrite();
			// The owner is recorded only after waitToWrite returns, so other threads wait there
			// until unlock clears it.
			FOwner = Thread.currentThread();
			FLocked = true;
		}
	}

	@Override
	public TElSAMLSession getSession(int AIndex) {
		TElSAMLSession result;
		lock();
		try {
			result = (TElSAMLSession)FSessions.getItem(AIndex);
		} finally {
			unlock();
		}
		return result;
	}

	@Override
	public int getCount() {
		int result;
		lock();
		try {
			result = FSessions.getCount();
		} finally {
			unlock();
		}
		return result;
	}

}
