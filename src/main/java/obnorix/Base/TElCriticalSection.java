/*
 * Wraps a ReentrantLock as an acquire/release pair that callers use around shared state; every
 * acquire must be matched by a release on the same thread.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.concurrent.locks.ReentrantLock;

public class TElCriticalSection extends DestructibleObject {
	ReentrantLock FObj;

	public static void fpc_init_typed_consts_helper() {
	}
    
    public TElCriticalSection() {
        FObj = new ReentrantLock();
    }
	
	@Override
	public void Destroy() {
		// Only the thread holding the lock may unlock it, or ReentrantLock
		// throws IllegalMonitorStateException.
		if (FObj.isHeldByCurrentThread())
			FObj.unlock();
		
		Object[] os = {FObj};
		SBUtils.freeAndNil(os);
		FObj = (ReentrantLock) os[0];
	}
	
    final public void acquire() 
	{
		// Blocks until the lock is free; the holding thread may acquire again without blocking.
		FObj.lock();
	}

	final public void release() 
	{
		// Called from a thread that does not hold the lock, this throws
		// IllegalMonitorStateException.
		FObj.unlock();
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
