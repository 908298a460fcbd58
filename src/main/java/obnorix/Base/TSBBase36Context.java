/*
 * Record of a byte tail, an encoded string, a TLInt result and a mode flag, which fpcDeepCopy
 * copies into another record.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TSBBase36Context extends Copyable
{
	public byte[] Tail;
	public String EncodeRes;
	public TLInt DecodeRes;
	public boolean LiberalMode;

	@Override
	public final void fpcDeepCopy(Copyable aSource)
	{
		TSBBase36Context rec = ((TSBBase36Context)aSource);
		rec.Tail = Tail;
		rec.EncodeRes = EncodeRes;
		rec.DecodeRes = DecodeRes;
		rec.LiberalMode = LiberalMode;
	}

	public final void fpcInitializeRec()
	{
		// DecodeRes and LiberalMode are left as they are here.
		Tail = new byte[0];
		EncodeRes = "";
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
