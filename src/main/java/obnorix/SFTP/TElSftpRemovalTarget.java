/*
 * One removal entry: its request id, remote name and transfer state, all read and written directly
 * by the removal manager.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;

public class TElSftpRemovalTarget extends DestructibleObject
{
	
	protected int FId;
    protected String FName;
    protected TSBSftpTransferBlockState FState;
    
	static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    	
    }
}
