/*
 * Holds one server-side security flag, RequireSignature, which is false until set and is stored
 * and returned as given, with no checks. Destroy adds nothing beyond the base class.
 */
package obnorix.DC;

import obnorix.Base.TSBBaseObject;

public class TElDCServerSecurityParameters extends TSBBaseObject
{
	static
{
fpc_init_typed_consts_helper();
}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	
	protected boolean FRequireSignature;
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	public boolean getRequireSignature()
	{
		return FRequireSignature;
	}
	
	public void setRequireSignature(boolean Value)
	{
		FRequireSignature = Value;
	}
	
	public TElDCServerSecurityParameters()
	{
		super();
	}
}
