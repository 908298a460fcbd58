/*
 * Holds three int values and copies them into another instance of the same type through
 * fpcDeepCopy.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

public final class TSBZIPEncryptionContext extends Copyable 
{
	public int K0;
	public int K1;
	public int K2;

	static { fpc_init_typed_consts_helper(); }

	@Override
	public final void fpcDeepCopy(  Copyable _dst )
	{
		// A destination of any other Copyable type throws ClassCastException.
		TSBZIPEncryptionContext dst = (TSBZIPEncryptionContext)_dst;
		dst.K0 = K0;
		dst.K1 = K1;
		dst.K2 = K2;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
