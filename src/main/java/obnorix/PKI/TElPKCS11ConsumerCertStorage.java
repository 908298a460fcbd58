/*
 * Adapts a TElPKCS11CertStorage to the consumer callbacks by forwarding each of them to FOwner,
 * which must be set before any call.
 */
package obnorix.PKI;

public class TElPKCS11ConsumerCertStorage extends TElPKCS11Consumer
{
	protected TElPKCS11CertStorage FOwner;
	@Override
	public byte[] getUniqueID()
	{
		byte[] result;
		result = FOwner.getUniqueID();
		return result;
	}
	
	@Override
	public void updateContents(TElPKCS11SessionInfo sessionInfo)
	{
		int fCount;
		// The session's object list is updated before the certificate contexts, since the contexts
		// are built from that session.
		sessionInfo.updateObjectList();
		FOwner.updateCertificateContexts(sessionInfo);
		if ((FOwner.getPKCS11Options() & SBPKCS11Base.pcsoOnDemandMode) == SBPKCS11Base.pcsoOnDemandMode)
		{
			// In on-demand mode every index from 0 to Count-1 is passed to getCertificate and the
			// result is discarded, so each entry is requested now; a count of 0 skips the loop.
			fCount = FOwner.getCount() - 1;
			if (fCount >= 0)
			{
				for (int i = 0; i <= fCount; i++)
				{
					FOwner.getCertificate(i);
				}
			}
		}
	}
	
	@Override
	public void rescanContents(TElPKCS11SessionInfo sessionInfo)
	{
		int fCount;
		// Existing object instances are cleared before the list is refreshed, so the rescan
		// rebuilds from scratch instead of merging.
		sessionInfo.clearObjectInstances();
		sessionInfo.refreshObjectList();
		FOwner.refreshCertificateContexts(sessionInfo);
		if ((FOwner.getPKCS11Options() & SBPKCS11Base.pcsoOnDemandMode) == SBPKCS11Base.pcsoOnDemandMode)
		{
			fCount = FOwner.getCount() - 1;
			if (fCount >= 0)
			{
				for (int i = 0; i <= fCount; i++)
				{
					FOwner.getCertificate(i);
				}
			}
		}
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
		FOwner.closeAllSessions(F);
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
