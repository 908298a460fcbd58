/*
 * Holds a boolean outcome and an output size for an asynchronous public-key operation, with a
 * field-by-field copy into another instance.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TElPublicKeyAsyncResult extends Copyable {
	public int OutSize;
	public boolean Value;

	@Override
	public final void fpcDeepCopy(Copyable _Dest)
	{
		TElPublicKeyAsyncResult dest = (TElPublicKeyAsyncResult)_Dest;
		dest.OutSize = OutSize;
		dest.Value = Value;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
