/*
 * Empty EventSender subclass that serves as the parameter type handed from internalOpen to
 * connectTunnel.
 */
package obnorix.SSHCommon;

import app.crypto.support.EventSender;

public class TElCustomSSHTunnelParams extends EventSender {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TElCustomSSHTunnelParams() {
	}

}
