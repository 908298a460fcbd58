/*
 * Abstract cache that runs each subclass operation, doGet, doIsCached, doPut and doRelease, inside
 * the lock it was given and always releases the lock in finally. get takes the read lock, while
 * isCached, put and release take the write lock. Destroy frees the lock, so the cache owns the
 * lock passed to its constructor.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public abstract class TElCache extends DestructibleObject
{

	protected  TElLock FLock;
	public abstract Class getNodeClass();
	public abstract Object doGet(Object param0);
	public abstract boolean doIsCached(Object param0);
	public abstract void doPut(Object param0, Object param1);
	public abstract void doRelease();
	static{
		fpc_init_typed_consts_helper();
	}

	public  TElCache(TElLock Lock)
	{
		super();
		FLock = (TElLock)(Lock);
	}

	public  TElCache()
	{
	}

	public  void Destroy()
	{
		FLock.Free();
		super.Destroy();
	}

	public final  Object get(Object Key)
	{
		FLock.readLock();
		try
		{
			return doGet(Key);
		}
		finally
		{
			FLock.done();
		}

	}

	public final  boolean isCached(Object key)
	{
		FLock.writeLock();
		try
		{
			return doIsCached(key);
		}
		finally
		{
			FLock.done();
		}

	}

	public final  void put(Object Key, Object Value)
	{
		FLock.writeLock();
		try
		{
			doPut(Key, Value);
		}
		finally
		{
			FLock.done();
		}

	}

	public final  void release()
	{
		FLock.writeLock();
		try
		{
			doRelease();
		}
		finally
		{
			FLock.done();
		}

	}


	public static void fpc_init_typed_consts_helper()
	{
	}
}
