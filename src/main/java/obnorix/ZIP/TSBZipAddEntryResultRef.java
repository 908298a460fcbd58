/*
 * Holds one mutable short value, which fpcDeepCopy copies into another instance of the same type.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

public final class TSBZipAddEntryResultRef extends Copyable 
{
	public short value;

	static { fpc_init_typed_consts_helper(); }

	@Override
	public final void fpcDeepCopy(  Copyable _dst )
	{
		// Casting fails with ClassCastException if the destination is a different Copyable type.
		TSBZipAddEntryResultRef dst = (TSBZipAddEntryResultRef)_dst;
		dst.value = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
