/*
 * Connects PKCS#11 consumer callbacks to a TElSSHPKCS11KeyStorage owner. Closing sessions, the
 * unique ID and slot notifications are passed straight to FOwner, so FOwner must be set before any
 * callback arrives. A rescan first clears the session's cached object instances and reloads its
 * object list, and only then lets the owner rebuild its key contexts from that list.
 * updateContents does nothing.
 */
package obnorix.SSHCommon;

import obnorix.PKI.TElPKCS11Consumer;
import obnorix.PKI.TElPKCS11SessionInfo;
import obnorix.PKI.TElPKCS11SlotInfo;

public class TElSSHPKCS11ConsumerKeyStorage extends TElPKCS11Consumer
{
    protected TElSSHPKCS11KeyStorage FOwner;
    @Override
    public void closeAllSessions(TElPKCS11SlotInfo mySlot)
    {
        FOwner.closeAllSessions(mySlot);
    }
    @Override
    public byte[] getUniqueID()
    {
        byte[] result = null;
        result = FOwner.getUniqueID();
        return result;
    }
    @Override
    public long handleNotification(long event, long slotID)
    {
        long result = 0;
        result = FOwner.handleNotification(event, slotID);
        return result;
    }
    @Override
    public void rescanContents(TElPKCS11SessionInfo sessionInfo)
    {
        sessionInfo.clearObjectInstances();
        sessionInfo.refreshObjectList();
        FOwner.refreshKeyContexts(sessionInfo);
    }
    @Override
    public void updateContents(TElPKCS11SessionInfo anInfo)
    {
    }
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
        return;
    }
}
