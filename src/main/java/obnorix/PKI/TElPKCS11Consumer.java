/*
 * Declares the callbacks a PKCS#11 consumer must supply: an identifier, refreshing or rescanning
 * contents for a session, handling token event notifications and closing the sessions of a slot.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

public abstract class TElPKCS11Consumer extends DestructibleObject
{
	public TElPKCS11Consumer() 
	{
		super();
	}
	
	// fpc specific
	public abstract byte[] getUniqueID();
	public abstract void updateContents(TElPKCS11SessionInfo sessionInfo);
	public abstract void rescanContents(TElPKCS11SessionInfo sessionInfo);
	public abstract long handleNotification(long Event, long Token);
	public abstract void closeAllSessions(TElPKCS11SlotInfo F);
	// fpc specific 
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
