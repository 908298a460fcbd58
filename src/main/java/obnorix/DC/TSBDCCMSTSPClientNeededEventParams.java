/*
 * Argument object for the TSP-client-needed callback, with public fields: TSPClient and
 * TSPServiceID start null, and Success starts false.
 */
package obnorix.DC;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElCustomTSPClient;

public class TSBDCCMSTSPClientNeededEventParams extends DestructibleObject
{
	public TElCustomTSPClient TSPClient = null;
	public byte[] TSPServiceID = null;
	public boolean Success;
	static
	{
	fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

}
