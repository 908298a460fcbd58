/*
 * Abstract lock contract with separate read and write acquisition and a shared done; subclasses
 * implement all three.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

abstract public class TElLock extends DestructibleObject 
{
	abstract public void done();

	abstract public void readLock();

	abstract public void writeLock();


	public static void fpc_init_typed_consts_helper()
	{
	}



	static
	{
		fpc_init_typed_consts_helper();
	}
}
