/*
 * Wraps one reentrant lock that callers take with waitToRead or waitToWrite and release with done.
 * Both wait methods take the same exclusive lock, so readers also exclude one another. When the
 * resource is disabled, all three calls do nothing.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.concurrent.locks.ReentrantLock;

public class TElSharedResource extends DestructibleObject
{
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	ReentrantLock FSynchronizer;
	boolean FEnabled;
	
	@Override
	public void Destroy()
	{
		Object[] tmpObject9 = new Object[1];
		tmpObject9[0] = FSynchronizer;
		obnorix.Base.SBUtils.freeAndNil(tmpObject9);
		FSynchronizer = (ReentrantLock)tmpObject9[0];
		super.Destroy();
	}
	
	public final void done()
	{
		// Each done must pair with a wait made under the same enabled state. Turning enabled on
		// between the two calls makes ReentrantLock throw IllegalMonitorStateException on unlock.
		if (getEnabled())
			FSynchronizer.unlock();
	}
	
	public boolean getEnabled()
	{
		return FEnabled;
	}
	
	public void setEnabled(boolean value)
	{
		FEnabled = value;
	}
	
	public final void waitToRead()
	{
		if (getEnabled())
			FSynchronizer.lock();
	}
	
	public final void waitToWrite()
	{
		if (getEnabled())
			FSynchronizer.lock();
	}
	
	
	
	public TElSharedResource()
	{
		FSynchronizer = new ReentrantLock();
		FEnabled = true;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
}
