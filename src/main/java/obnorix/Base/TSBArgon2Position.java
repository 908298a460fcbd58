/*
 * Small record of four counters, which fpcDeepCopy copies field by field into another instance.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class TSBArgon2Position extends Copyable
{
	public int Pass;
	public int Lane;
	/**
	 * Slice is a byte, so it holds only -128 to 127.
	 */
	public byte Slice;
	public int Index;

	@Override
	public final void fpcDeepCopy(Copyable aSource)
	{
		TSBArgon2Position rec = ((TSBArgon2Position)aSource);
		rec.Pass = Pass;
		rec.Lane = Lane;
		rec.Slice = Slice;
		rec.Index = Index;
	}

	public TSBArgon2Position()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
