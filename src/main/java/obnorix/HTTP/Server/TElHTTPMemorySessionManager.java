/*
 * Keeps HTTP sessions in an in-memory list and finds them by session ID, access token,
 * authorization code or refresh token. Every list operation runs between lock and unlock, which
 * wrap a write wait on FMtx and record the owning thread. Sessions still held are passed to
 * freeAndNil by clear and Destroy, while the remove methods take a session out and return it
 * without freeing it.
 */
package obnorix.HTTP.Server;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;

public class TElHTTPMemorySessionManager extends TElHTTPCustomSessionManager {

	protected TElSharedResource FMtx = new TElSharedResource();
	protected ArrayList FSessions = new ArrayList();
	/**
	 * Volatile, so the owner check in lock sees the value written by another thread.
	 */
	private volatile Thread FOwner = null;

	@Override
	public int add(final TElHTTPSession aSession) {
		lock();
		try {
			return FSessions.add_2(aSession);
		}
		finally {
			unlock();
		}
	}

	@Override
	public void clear() {
		int i;
		int last;
		lock();
		try {
			// last is count minus one and the do-while visits 0 to last; with three sessions i
			// runs 0, 1, 2, and an empty list skips the loop.
			last = FSessions.getCount() - 1;
			if (last >= 0) {
				i = -1;
				do {
					i++;
					{Object[] o0 = new Object[]{((TElHTTPSession)FSessions.getItem(i))};SBUtils.freeAndNil(o0);o0[0] = (TElHTTPSession)o0[0];}
				}
				while (last > i);
			}
			FSessions.clear();
		}
		finally {
			unlock();
		}
	}

	@Override
	public TElHTTPSession findByAccessToken(final String accessToken) {
		TElHTTPSession result;
		int i;
		int last;
		result = null;
		lock();
		try {
			last = FSessions.getCount() - 1;
			if (last >= 0) {
				i = -1;
				do {
					i++;
					// The first session whose access token matches by stringEquals is returned, or
					// null if none does; the other find methods scan the same way.
					if (SBStrUtils.stringEquals(accessToken, ((TElHTTPSession)FSessions.getItem(i)).getAccessToken())) {
						result = (TElHTTPSession)FSessions.getItem(i);
						break;
					}
				}
				while (last > i);
			}
			return result;
		}
		finally {
			unlock();
		}
	}

	@Override
	public TElHTTPSession findByAuthCode(final String authCode) {
		TElHTTPSession result;
		int i;
		int last;
		result = null;
		lock();
		try {
			last = FSessions.getCount() - 1;
			if (last >= 0) {
				i = -1;
				do {
					i++;
					if (SBStrUtils.stringEquals(authCode, ((TElHTTPSession)FSessions.getItem(i)).getAuthCode())) {
						result = (TElHTTPSession)FSessions.getItem(i);
						break;
					}
				}
				while (last > i);
			}
			return result;
		}
		finally {
			unlock();
		}
	}

	@Override
	public TElHTTPSession findByRefreshToken(final String refreshToken) {
		TElHTTPSession result;
		int i;
		int last;
		result = null;
		lock();
		try {
			last = FSessions.getCount() - 1;
			if (last >= 0) {
				i = -1;
				do {
					i++;
					if (SBStrUtils.stringEquals(refreshToken, ((TElHTTPSession)FSessions.getItem(i)).getRefreshToken())) {
						result = (TElHTTPSession)FSessions.getItem(i);
						break;
					}
				}
				while (last > i);
			}
			return result;
		}
		finally {
			unlock();
		}
	}

	@Override
	public TElHTTPSession findBySessionID(final String sessionID) {
		TElHTTPSession result;
		int i;
		int last;
		result = null;
		lock();
		try {
			last = FSessions.getCount() - 1;
			if (last >= 0) {
				i = -1;
				do {
					i++;
					if (SBStrUtils.stringEquals(sessionID, ((TElHTTPSession)FSessions.getItem(i)).getSessionID())) {
						result = (TElHTTPSession)FSessions.getItem(i);
						break;
					}
				}
				while (last > i);
			}
			return result;
		}
		finally {
			unlock();
		}
	}

	@Override
	public int getCount() {
		lock();
		try {
			return FSessions.getCount();
		}
		finally {
			unlock();
		}
	}

	@Override
	public TElHTTPSession getSession(final int index) {
		lock();
		try {
			return (TElHTTPSession)FSessions.getItem(index);
		}
		finally {
			unlock();
		}
	}

	@Override
	public void lock() {
		// Waits unless this thread already holds the lock, so nested calls do not block. The first
		// unlock then releases the mutex, no matter how many lock calls came before it.
		if (FOwner != Thread.currentThread()) {
			FMtx.waitToWrite();
			FOwner = Thread.currentThread();
			FLocked = true;
		}
	}

	@Override
	public TElHTTPSession remove(final int index) {
		TElHTTPSession result;
		lock();
		try {
			result = (TElHTTPSession)FSessions.getItem(index);
			FSessions.removeAt(index);
			return result;
		}
		finally {
			unlock();
		}
	}

	@Override
	public TElHTTPSession remove(final String sessionID) {
		TElHTTPSession result;
		int i;
		int last;
		result = null;
		lock();
		try {
			last = FSessions.getCount() - 1;
			if (last >= 0) {
				i = -1;
				do {
					i++;
					// Only the first session with a matching ID is removed, since the loop breaks
					// right after removeAt.
					if (SBStrUtils.stringEquals(sessionID, ((TElHTTPSession)FSessions.getItem(i)).getSessionID())) {
						result = (TElHTTPSession)FSessions.getItem(i);
						FSessions.removeAt(i);
						break;
					}
				}
				while (last > i);
			}
			return result;
		}
		finally {
			unlock();
		}
	}

	@Override
	public boolean remove(final TElHTTPSession session) {
		// Matching is by session ID, not by object identity, so a stored session with the same ID
		// is removed; session must not be null, and locking comes from remove(String).
		return remove(session.getSessionID()) != null;
	}

	@Override
	public void unlock() {
		// Checking FLocked lets an outer finally call unlock after a nested call has already
		// released, without calling done a second time.
		if (FLocked) {
			FLocked = false;
			FOwner = null;
			FMtx.done();
		}
	}

	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		int i;
		int last;
		// Destroy waits on FMtx directly instead of through lock; FMtx is freed in the finally
		// block even if freeing a session throws.
		FMtx.waitToWrite();
		try {
			last = FSessions.getCount() - 1;
			if (last >= 0) {
				i = -1;
				do {
					i++;
					{Object[] o0 = new Object[]{((TElHTTPSession)FSessions.getItem(i))};SBUtils.freeAndNil(o0);o0[0] = (TElHTTPSession)o0[0];}
				}
				while (last > i);
			}
			{Object[] o0 = new Object[]{FSessions};SBUtils.freeAndNil(o0);FSessions = (ArrayList)o0[0];}
		}
		finally {
			{Object[] o0 = new Object[]{FMtx};SBUtils.freeAndNil(o0);FMtx = (TElSharedResource)o0[0];}
		}
		super.Destroy();
	}

}
