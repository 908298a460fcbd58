/*
 * Event argument that carries a single WebDAV ACL error value; the getter and setter read and
 * replace it without any checks.
 */
package obnorix.DAVServer;

import app.crypto.support.EventSender;

import obnorix.DAVCommon.TSBWebDAVACLError;

public class TElWebDAVACLErrorParam extends EventSender 
{

	TSBWebDAVACLError FValue;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TSBWebDAVACLError getValue()
	{
		return (TSBWebDAVACLError)FValue;
	}

	public void setValue(TSBWebDAVACLError Value)
	{
		FValue = (TSBWebDAVACLError)Value;
	}

}
