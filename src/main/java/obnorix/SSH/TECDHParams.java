/*
 * Record holding an integer CurveID and byte arrays for the private key D, the coordinates QX and
 * QY, Q, and K. fpcDeepCopy assigns CurveID and the array references to the destination, so arrays
 * are shared rather than duplicated. fpcInitializeRec resets the arrays to empty but leaves
 * CurveID unchanged.
 */
package obnorix.SSH;

import app.crypto.support.Copyable;

// ECDH key exchange params
public final class TECDHParams extends Copyable
{
    public int CurveID;
	//private key
    public byte[] D;
	//DH params
    public byte[] QX;
    public byte[] QY;
    public byte[] Q;
   
    public byte[] K;

	@Override
	public final void fpcDeepCopy(Copyable __Dest)
	{
		TECDHParams __d = (TECDHParams)__Dest;
		__d.CurveID = CurveID;
		__d.D = D;
		__d.QX = QX;
		__d.QY = QY;
		__d.Q = Q;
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
	    D = new byte[0];
	    QX = new byte[0];
	    QY = new byte[0];
	    Q = new byte[0];
	    K = new byte[0];
	}
}
