/*
 * Holds six byte-array fields and no behaviour; nothing in this class sets or reads them.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;

class TElSSHPendingKeys extends DestructibleObject
{
	static
	{
		initTypedConstants();
	}
	
	public static void initTypedConstants()
	{
	}
	
	public TElSSHPendingKeys()
	{
	}
	
	byte[] IVSC;
	byte[] IVCS;
	byte[] IKSC;
	byte[] IKCS;
	byte[] EKSC;
	byte[] EKCS;

}
