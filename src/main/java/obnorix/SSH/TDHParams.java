/*
 * Record of six TLInt values named P, G, Q, X, E and K. fpcDeepCopy assigns each reference to the
 * destination, so the two records share the same TLInt objects; the class has no initializer
 * method.
 */
package obnorix.SSH;

import app.crypto.support.Copyable;

import obnorix.Base.TLInt;

// Diffie-Hellman key exchange params
public final class TDHParams extends Copyable
{
	
   public TLInt P;
   public TLInt G;
   public TLInt Q;
   public TLInt X;
   public TLInt E;
   public TLInt K;

	@Override
	public final void fpcDeepCopy(Copyable __Dest)
	{
		TDHParams __d = (TDHParams)__Dest;
		__d.P = P;
		__d.G =  G;
		__d.Q = Q;
		__d.X = X;
		__d.E = E;
		__d.K = K;
	}
	
	static
	{
	    fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
    
	}

}
