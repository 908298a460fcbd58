/*
 * Record of a byte tail, its size count and an alphabet flag, which fpcDeepCopy copies into
 * another record.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TSBBase32Context extends Copyable
{
	public byte[] Tail;
	public int TailSize;
	public boolean UseExtAlphabet;

	@Override
	public final void fpcDeepCopy(Copyable aSource)
	{
		TSBBase32Context rec = ((TSBBase32Context)aSource);
		// Tail is shared by reference, while TailSize is copied as a separate number.
		rec.Tail = Tail;
		rec.TailSize = TailSize;
		rec.UseExtAlphabet = UseExtAlphabet;
	}

	public final void fpcInitializeRec()
	{
		Tail = new byte[0];
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
