/*
 * Backs the lock with a single ReentrantLock, so read and write locks are both exclusive. Each
 * lock call needs one matching done.
 */
package obnorix.Base;

import java.util.concurrent.locks.ReentrantLock;

public class TElJavaLock extends TElLock
{
	ReentrantLock FNativeLock;

	public TElJavaLock()
	{
		FNativeLock = new ReentrantLock();
	}

	@Override
	public void Destroy()
	{
		FNativeLock = null;
	}

	@Override
	public void done()
	{
		FNativeLock.unlock();
	}

	@Override
	public void readLock()
	{
		FNativeLock.lock();
	}

	@Override
	public void writeLock()
	{
		FNativeLock.lock();
	}

}
