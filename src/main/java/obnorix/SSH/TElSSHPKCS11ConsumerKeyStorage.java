/*
 * Connects a TElPKCS11Consumer to an SSH PKCS#11 key storage by forwarding session closing, the
 * unique ID and notifications to FOwner. A rescan drops the session's cached object instances,
 * refreshes its object list and then has the owner rebuild its key contexts, while updateContents
 * does nothing.
 */
package obnorix.SSH;

import obnorix.PKI.TElPKCS11Consumer;
import obnorix.PKI.TElPKCS11SessionInfo;
import obnorix.PKI.TElPKCS11SlotInfo;

public class TElSSHPKCS11ConsumerKeyStorage extends TElPKCS11Consumer {
	/**
	 * Must be set before any callback, since every method except updateContents dereferences it.
	 */
	protected TElSSHPKCS11KeyStorage FOwner;

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void closeAllSessions(TElPKCS11SlotInfo slot) {
		FOwner.closeAllSessions(slot);
	}

	@Override
	public byte[] getUniqueID() {
		return FOwner.getUniqueID();
	}

	@Override
	public void updateContents(TElPKCS11SessionInfo info) {
	}

	@Override
	public void rescanContents(TElPKCS11SessionInfo info) {
		info.clearObjectInstances();
		info.refreshObjectList();
		FOwner.refreshKeyContexts(info);
	}

	@Override
	public long handleNotification(long event, long info) {
		return FOwner.handleNotification(event, info);
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
