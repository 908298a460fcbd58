/*
 * Adapts a TElPKCS11Manager to the consumer callbacks: it reports an empty unique ID, ignores
 * content updates, rebuilds the owner's objects on rescan and forwards notifications.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;

public class TElPKCS11ConsumerManager extends TElPKCS11Consumer
{
	protected TElPKCS11Manager FOwner;
	@Override
	public byte[] getUniqueID()
	{
		byte[] result;
		result = SBUtils.emptyArray();
		return result;
	}
	
	@Override
	public void updateContents(TElPKCS11SessionInfo sessionInfo)
	{
	}
	
	@Override
	public void rescanContents(TElPKCS11SessionInfo sessionInfo)
	{
		// Objects are cleared before the refresh so that stale entries do not survive the rescan.
		FOwner.clearObjects();
		FOwner.refreshObjects();
	}
	
	@Override
	public long handleNotification(long Event, long Token)
	{
		long result;
		result = FOwner.handleNotification(Event, Token);
		return result;
	}
	
	@Override
	public void closeAllSessions(TElPKCS11SlotInfo F)
	{
		// The slot argument is ignored; the owner's session is closed whichever slot is given.
		FOwner.closeSession();
	}
	
	// fpc specific 
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
