/*
 * Holds two public boolean flags, Accept and ForceChangePassword, which both start false; the
 * object is passed as the password event's Params.
 */
package obnorix.SSHServer;

import app.crypto.support.EventSender;

public class TSSHAuthPasswordEventParams extends EventSender
{
	public boolean Accept;
	public boolean ForceChangePassword;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{

	}

}
