/*
 * Groups shared state for coordinating a TElLZFindThread: signal objects, a critical section with
 * setup and entry flags, two semaphores, a processed-block counter and stop and exit flags; it
 * holds no logic of its own.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.concurrent.Semaphore;

public class TElMtSync extends DestructibleObject 
{
	public Object canStart;
	public Object wasStarted;
	
	public TElLZFindThread thread;
	public boolean wasCreated;
	
	public Object wasStopped;
	
	public TElCriticalSection cs;
	public boolean csWasInitialized;
	public boolean csWasEntered;
	
	public Semaphore freeSemaphore;
	public Semaphore filledSemaphore;
	
	public int numProcessedBlocks;
	public boolean stopWriting;
	public boolean needStart;
	public boolean exitt;

	public static void fpc_init_typed_consts_helper() {}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
