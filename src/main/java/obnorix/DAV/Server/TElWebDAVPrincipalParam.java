/*
 * Holds one TElWebDAVPrincipal reference in a DestructibleObject, replaced by setValue and read by
 * getValue.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;

public class TElWebDAVPrincipalParam extends DestructibleObject
{
	TElWebDAVPrincipal  FValue;
	
	public TElWebDAVPrincipal  getValue()
	{
		return FValue;
	}
	
	public void  setValue(TElWebDAVPrincipal value)
	{
		FValue = value;
	}
	
	public static void  fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
