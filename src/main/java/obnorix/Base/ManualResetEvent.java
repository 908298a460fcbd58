/*
 * A flag that threads can set, clear and wait on, guarded by a ReentrantLock. set and reset only
 * change the flag while holding the lock. The two waitOne methods poll the flag every 50 ms and
 * release the lock while sleeping, so setters can get in. Waiting never clears the flag, so every
 * waiter returns true while it stays set, until reset is called.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.concurrent.locks.ReentrantLock;

public class ManualResetEvent extends DestructibleObject
{
	ReentrantLock FMtx = new ReentrantLock();
	/**
	 * After construction, this is changed only while FMtx is held.
	 */
	boolean FSignaled;	
	
	public ManualResetEvent(boolean signaled){
		FSignaled = signaled;
	}
	
	public ManualResetEvent()
	{
		FSignaled = false;
	}
	
	public final boolean reset()
	{
		FMtx.lock();
		try
		{
			FSignaled = false;
			return true;
		}
		finally
		{
			FMtx.unlock();
		}
	}

	public final boolean set()
	{
		FMtx.lock();
		try
		{
			FSignaled = true;
			return true;
		}
		finally
		{
			FMtx.unlock();
		}
	}

	/**
	 * Blocks with no time limit and can only return true. If the sleeping thread is interrupted,
	 * it throws instead, rethrowing the InterruptedException unchecked.
	 */
	public final boolean waitOne()
	{
		int signalized = 0;
		boolean res = false;		
				do
				{
					FMtx.lock();
					try
					{
						if (this.FSignaled == false)
						{
							signalized = 0;
						}
						else
						{
							res = true;
							signalized = 2;
							// The break leaves the loop from inside the try, so finally still
							// unlocks before the method returns.
							break;
						}	
					}
					finally
					{
						FMtx.unlock();
					}				
					if (signalized == 0)
					{
						 try {
							java.lang.Thread.currentThread().sleep(50);
						} catch (InterruptedException e) {
							throw rethrowUnchecked(e);
						}
					}
				} while (signalized == 0);
				return res;
	}		
	
	
	public final boolean waitOne(int timeout)
	{
		int signalized = 0;
		int toInt = timeout;
		boolean res = false;		
		
		    // number of 50 ms polling steps
		    int time = Math.max(toInt / 50, 1);
			// The division rounds down: a timeout of 120 gives 2 polls. Anything under 50,
			// including zero or negative, checks the flag once without sleeping.
			while (time > 0)
			{
				FMtx.lock();
				try
				{
					if(this.FSignaled == false){
						signalized = 0;
					}
					else
					{
						res = true;
						signalized = 2;
					}
					
				}
				finally
				{
					FMtx.unlock();
				}
				// A hit ends the loop at once with true. A timeout under 50 also stops here after
				// its single unsuccessful check and returns false.
				if (signalized != 2 && toInt >= 50)
				{
					 try {
						java.lang.Thread.currentThread().sleep(50);
					} catch (InterruptedException e) {
						throw rethrowUnchecked(e);
					}
				}
				else break;
				time = time - 1;
            }
			// False means that none of the polls saw the flag set.
			return res;		
	}
	
	@Override
	public void Destroy() {
		// The lock goes through a one-element array and FMtx is reassigned from that slot, so
		// whatever freeAndNil leaves there becomes the field's new value.
		Object[] tmp = {FMtx};
		SBUtils.freeAndNil(tmp);
		FMtx = (ReentrantLock)tmp[0];
	}	

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
