package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Holds an RSA modulus and public key as byte arrays. fpcDeepCopy hands the same array references
 * to the destination, so both objects share the arrays.
 */
public final class TElRSAParams extends Copyable
{
	public byte[] RSAModulus;
	public byte[] RSAPublicKey;

	@Override
	public final void fpcDeepCopy(Copyable _dest)
	{
		TElRSAParams dest = (TElRSAParams)_dest;
		dest.RSAModulus = RSAModulus;
		dest.RSAPublicKey = RSAPublicKey;
	}

	public final void fpcInitializeRec()
	{
		// An initialised record starts with empty arrays rather than null.
		RSAModulus = new byte[0];
		RSAPublicKey = new byte[0];
	}


	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
