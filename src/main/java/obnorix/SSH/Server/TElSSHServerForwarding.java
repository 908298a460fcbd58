/*
 * Pairs a host string with a port number; this class never sets either field.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;

class TElSSHServerForwarding extends DestructibleObject
{
	int Port;
	String Host;
	
	static
	{
		initTypedConstants();
	}
	
	public static void initTypedConstants()
	{
	}
	
	public TElSSHServerForwarding() {
		
	}
}
