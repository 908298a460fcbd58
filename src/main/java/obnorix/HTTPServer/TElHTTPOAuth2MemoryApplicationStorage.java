/*
 * Keeps OAuth2 application records in an in-memory list and guards each access with the write side
 * of a shared resource. Every accessor wraps its list work in lock() and unlock(), which record
 * the owning thread, so only that thread can release the lock and a second lock() by it does not
 * block. clear() and Destroy() free the stored records, while remove() only takes a record out of
 * the list.
 */
package obnorix.HTTPServer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;

public class TElHTTPOAuth2MemoryApplicationStorage extends TElHTTPOAuth2CustomApplicationStorage
{
	protected TElSharedResource FMtx;
	protected ArrayList FInfos;
	/**
	 * Set by lock() to the thread holding the write lock and reset to null by unlock(); unlock()
	 * compares against it to decide whether to release.
	 */
	private volatile Thread FLockOwner;
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElHTTPOAuth2MemoryApplicationStorage()
	{
		super();
		FMtx = new TElSharedResource();
		FInfos = new ArrayList();
	}
	
	@Override
	public void Destroy()
	{
		// The write side is taken here directly rather than through lock(), and the mutex is freed
		// in the finally block even if freeing a record throws.
		FMtx.waitToWrite();
		try
		{
			for (int i = 0, stop = FInfos.getCount() - 1; i <= stop; i++)
			{
				{
					TElHTTPOAuth2ApplicationInfo info = (TElHTTPOAuth2ApplicationInfo) FInfos.getItem(i);
					SBUtils.freeAndNil(new Object[] { info });
				}
			}
			// freeAndNil works on a one-element array, so the result in slot 0 is written back
			// into the field afterwards.
			Object[] infos = new Object[] { FInfos };
			SBUtils.freeAndNil(infos);
			FInfos = (ArrayList) infos[0];
		}
		finally
		{
			Object[] mtx = new Object[] { FMtx };
			SBUtils.freeAndNil(mtx);
			FMtx = (TElSharedResource) mtx[0];
		}
		super.Destroy();
	}
	
	@Override
	public int add(TElHTTPOAuth2ApplicationInfo item)
	{
		lock();
		try
		{
			return FInfos.add(item);
		}
		finally
		{
			unlock();
		}
	}
	
	@Override
	public void clear()
	{
		lock();
		try
		{
			for (int i = 0, stop = FInfos.getCount() - 1; i <= stop; i++)
			{
				{
					TElHTTPOAuth2ApplicationInfo info = (TElHTTPOAuth2ApplicationInfo) FInfos.getItem(i);
					SBUtils.freeAndNil(new Object[] { info });
				}
			}
			FInfos.clear();
		}
		finally
		{
			unlock();
		}
	}
	
	@Override
	public TElHTTPOAuth2ApplicationInfo find(String clientId)
	{
		TElHTTPOAuth2ApplicationInfo result;
		lock();
		try
		{
			// Linear scan in list order: with duplicate client IDs the first match is returned,
			// and returning from inside the try still runs unlock().
			for (int i = 0, stop = FInfos.getCount() - 1; i <= stop; i++)
				if (SBStrUtils.stringEquals(clientId, ((TElHTTPOAuth2ApplicationInfo) FInfos.getItem(i)).getClientID()))
				{
					result = (TElHTTPOAuth2ApplicationInfo) FInfos.getItem(i);
					return result;
				}
			result = null;
		}
		finally
		{
			unlock();
		}
		return result;
	}
	
	@Override
	public TElHTTPOAuth2ApplicationInfo getApplicationInfo(int index)
	{
		TElHTTPOAuth2ApplicationInfo result;
		lock();
		try
		{
			result = ((TElHTTPOAuth2ApplicationInfo) FInfos.getItem(index));
		}
		finally
		{
			unlock();
		}
		return result;
	}
	
	@Override
	public int getCount()
	{
		int result;
		lock();
		try
		{
			result = FInfos.getCount();
		}
		finally
		{
			unlock();
		}
		return result;
	}
	
	/**
	 * A lock() made by the thread already holding the lock does not wait again, and the first
	 * unlock() releases the write lock. So calling add() or find() between an outer lock() and
	 * unlock() ends the outer lock early.
	 */
	@Override
	public void lock()
	{
		if (FLockOwner != Thread.currentThread())
		{
			FMtx.waitToWrite();
			FLockOwner = Thread.currentThread();
			FLocked = true;
		}
	}
	
	@Override
	public TElHTTPOAuth2ApplicationInfo remove(int index)
	{
		TElHTTPOAuth2ApplicationInfo result;
		lock();
		try
		{
			// The record is taken out of the list but not freed, so the caller owns it afterwards.
			result = ((TElHTTPOAuth2ApplicationInfo) FInfos.getItem(index));
			FInfos.removeAt(index);
		}
		finally
		{
			unlock();
		}
		return result;
	}
	
	@Override
	public void unlock()
	{
		// An unlock() from any other thread, or a second unlock() by the owner, is ignored.
		if (FLockOwner == Thread.currentThread())
		{
			FLockOwner = null;
			FLocked = false;
			FMtx.done();
		}
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
