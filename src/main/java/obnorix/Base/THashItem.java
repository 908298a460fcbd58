/*
 * Holds a data reference, a lock count and an unlock time, which fpcDeepCopy copies into another
 * THashItem.
 */
package obnorix.Base;

import app.crypto.support.Copyable;
import app.crypto.support.DestructibleObject;

import java.util.Date;

public final class THashItem extends Copyable
{
	public DestructibleObject fDataRef;
	public int fLockCount;
	public Date fUnLockedTime;
	static{
		fpc_init_typed_consts_helper();
	}

	@Override
	public final void fpcDeepCopy(Copyable dest)
	{
		// Fields are assigned by reference, so both items share the same data object and Date; a
		// dest of another type throws ClassCastException.
		THashItem typedDest = (THashItem) dest;
		typedDest.fDataRef = fDataRef;
		typedDest.fLockCount = fLockCount;
		typedDest.fUnLockedTime = fUnLockedTime;
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

}
