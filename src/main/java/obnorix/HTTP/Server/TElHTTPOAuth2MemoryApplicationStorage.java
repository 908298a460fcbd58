/*
 * Holds OAuth2 application records in an in-memory list guarded by one write lock. The accessors
 * run their list access between lock() and unlock(), while Destroy takes the write lock directly.
 * Records passed to add() become owned by the storage: clear() and Destroy() free them, whereas
 * remove() only detaches a record and returns it. Lookup by client ID scans the list in order.
 */
package obnorix.HTTP.Server;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;

public class TElHTTPOAuth2MemoryApplicationStorage extends TElHTTPOAuth2CustomApplicationStorage 
{
	protected TElSharedResource FMtx = new TElSharedResource();
    protected ArrayList FInfos = new ArrayList();
	/**
	 * Thread that currently holds the write lock, or null. lock() and unlock() compare it with the
	 * calling thread, and volatile makes a change made by one thread visible to the other threads'
	 * checks.
	 */
	private volatile Thread FLockOwner;

	
	public void Destroy() {

		int i;
		FMtx.waitToWrite();
		try
		{
			for (i = 0; i <= FInfos.getCount() - 1; i++)
			{
				Object[] TempObject = {(TElHTTPOAuth2ApplicationInfo) FInfos.getItem(i)};
				SBUtils.freeAndNil(TempObject);
			}
			Object[] TempObject1 = {FInfos};
			// freeAndNil works on an array slot, so the field is reloaded from that slot
			// afterwards.
			SBUtils.freeAndNil(TempObject1);
			FInfos = (ArrayList) TempObject1[0];
		}
		finally
		{
            Object[] TempObject2 = {FMtx};
            SBUtils.freeAndNil(TempObject2);
            FMtx = (TElSharedResource) TempObject2[0];
		}

		super.Destroy();

	}

	public int add(TElHTTPOAuth2ApplicationInfo id)
	{
		int Result;
		lock();
		try
		{
			Result = FInfos.add_2(id);
		}
		finally
		{
			unlock();
		}

		return Result;
	}

	public void clear()
	{
		int i;
		lock();
		try
		{
			for (i = 0; i <= FInfos.getCount() - 1; i++)
			{
				Object[] TempObject = {(TElHTTPOAuth2ApplicationInfo) FInfos.getItem(i)};
				SBUtils.freeAndNil(TempObject);
			}
			
			// The records were freed just above, and emptying the list drops the references to
			// them.
			FInfos.clear();
		}
		finally
		{
			unlock();
		}
	}

	public TElHTTPOAuth2ApplicationInfo find(String clientId)
	{
		TElHTTPOAuth2ApplicationInfo Result;
		int i;
		Result = null;
		lock();
		try
		{
			// The first record whose client ID matches wins, so with duplicate IDs the later
			// entries are never returned. With no match, the result stays null.
			for (i = 0; i <= FInfos.getCount() - 1; i++)
				if (SBStrUtils.stringEquals(clientId, ((TElHTTPOAuth2ApplicationInfo)FInfos.getItem(i)).getClientID()))
				{
					Result = (TElHTTPOAuth2ApplicationInfo) FInfos.getItem(i);
					break;
				}
		}
		finally
		{
			unlock();
		}

		return Result;
	}

	public TElHTTPOAuth2ApplicationInfo getApplicationInfo(int index)
	{
		TElHTTPOAuth2ApplicationInfo Result;
		lock();
		try
		{
			Result = (TElHTTPOAuth2ApplicationInfo) FInfos.getItem(index);
		}
		finally
		{
			unlock();
		}

		return Result;
	}

	public int getCount()
	{
		int Result;
		lock();
		try
		{
			Result = FInfos.getCount();
		}
		finally
		{
			unlock();
		}

		return Result;
	}

	/**
	 * A nested lock() on the thread that already holds the lock is a no-op, so locking methods can
	 * run while the caller already holds the lock. The first unlock() after that releases it.
	 */
	public void lock()
	{
		if (FLockOwner != Thread.currentThread())
		{
			FMtx.waitToWrite();
			FLocked = true;
			FLockOwner = Thread.currentThread();
		}
	}

	public TElHTTPOAuth2ApplicationInfo remove(int index)
	{
		TElHTTPOAuth2ApplicationInfo Result;
		lock();
		try
		{
			// Read before removeAt so it can be returned. Unlike clear(), this does not free the
			// record.
			Result = (TElHTTPOAuth2ApplicationInfo) FInfos.getItem(index);
			FInfos.removeAt(index);
		}
		finally
		{
			unlock();
		}

		return Result;
	}

	public void unlock()
	{
		// A call from a thread that does not hold the lock does nothing.
		if (FLockOwner == Thread.currentThread())
		{
			FLockOwner = null;
			FLocked = false;
			FMtx.done();
		}
	}
}
