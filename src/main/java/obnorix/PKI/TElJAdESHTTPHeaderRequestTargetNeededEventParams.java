/*
 * Holds two public strings, a request method and a request URI, passed together as one object.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

public class TElJAdESHTTPHeaderRequestTargetNeededEventParams extends DestructibleObject
{
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public String RequestMethod;
	public String RequestURI;
}
