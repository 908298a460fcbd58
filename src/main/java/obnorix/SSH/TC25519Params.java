/*
 * Record of three byte arrays: a private key, a public key and K. fpcDeepCopy assigns the same
 * array references to the destination, so both records then share the arrays. fpcInitializeRec
 * resets each field to an empty array.
 */
package obnorix.SSH;

import app.crypto.support.Copyable;

public final class TC25519Params extends Copyable
{    
    //  curve25519 key exchange params
    public byte[] PrivateKey;
    public byte[] PublicKey;
    public byte[] K;

	@Override
	public final void fpcDeepCopy(Copyable __Dest)
	{
		TC25519Params __d = (TC25519Params)__Dest;
		__d.PrivateKey = PrivateKey;
		__d.PublicKey = PublicKey;
		__d.K = K;
	}

	static
	{
	    fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
    
	}

	public final void fpcInitializeRec()
	{
    	PrivateKey = new byte[0];
    	PublicKey = new byte[0];
    	K = new byte[0];
	}
}
