/*
 * Record holding a private key, a public key and K as byte arrays. fpcDeepCopy assigns the same
 * array references to the destination instead of copying the contents, and fpcInitializeRec sets
 * all three to empty arrays.
 */
package obnorix.SSH;

import app.crypto.support.Copyable;

public final class TC448Params extends Copyable
{   
    public byte[]  PrivateKey;
    public byte[] PublicKey;
    public byte[] K;

	@Override
	public final void fpcDeepCopy(Copyable __Dest)
	{
		TC448Params __d = (TC448Params)__Dest;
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

	public final void fpcInitializeRec(){
    	PrivateKey = new byte[0];
    	PublicKey = new byte[0];
    	K = new byte[0];
	}
}
