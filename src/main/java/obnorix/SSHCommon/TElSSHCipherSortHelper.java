/*
 * Holds an index and a priority value that the two-argument constructor sets together; the
 * no-argument constructor leaves both at zero.
 */
package obnorix.SSHCommon;

import app.crypto.support.EventSender;

class TElSSHCipherSortHelper extends EventSender
{
    int FIndex;
    int FPriority;
    public TElSSHCipherSortHelper()
    {
    }
    public TElSSHCipherSortHelper(int Index, int Priority)
    {
        super();
        FIndex  = Index;
        FPriority  = Priority;
    }
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
        return;
    }
}
