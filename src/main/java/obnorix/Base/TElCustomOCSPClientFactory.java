/*
 * Abstract factory whose subclasses report, through supportsLocation, whether they handle a URL
 * and build client instances for a given owner.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public abstract class TElCustomOCSPClientFactory extends DestructibleObject  
{
	
	public abstract TElOCSPClient getClientInstance(DestructibleObject aOwner );
	public abstract boolean supportsLocation(String aUrl );

	public static void fpc_init_typed_consts_helper() {
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
