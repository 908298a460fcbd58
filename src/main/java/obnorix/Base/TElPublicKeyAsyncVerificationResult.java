/*
 * Like the plain async result, but adds a verification outcome that defaults to pkvrSuccess;
 * fpcDeepCopy copies all three fields into another instance of this class.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TElPublicKeyAsyncVerificationResult extends Copyable {
	public int OutSize;
	public boolean Value;
	public TSBPublicKeyVerificationResult VerificationResult = TSBPublicKeyVerificationResult.pkvrSuccess;

	@Override
	public final void fpcDeepCopy(Copyable _Dest)
	{
		TElPublicKeyAsyncVerificationResult dest = (TElPublicKeyAsyncVerificationResult)_Dest;
		dest.OutSize = OutSize;
		dest.VerificationResult = VerificationResult;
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
