/*
 * Holds a two-byte protocol version, Major then Minor. fpcDeepCopy copies both fields into a
 * destination that must be a TSSLVersion.
 */
package obnorix.SSLCommon;

import app.crypto.support.DeepCopyable;

public final class TSSLVersion extends DeepCopyable 
{
	public byte Major;
	public byte Minor;
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public final void fpcDeepCopy(DeepCopyable __Dest)
	{
		TSSLVersion o =(TSSLVersion) (__Dest);
		o.Major = this.Major;
		o.Minor = this.Minor;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
