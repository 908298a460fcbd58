/*
 * Carries one public int, Modes, on an EventSender subclass and adds no behavior.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;

public class TSBSftpOpenRequestInfo extends EventSender {
	public int Modes;


	public static void fpc_init_typed_consts_helper() {

	}

	static {
		fpc_init_typed_consts_helper();
	}
}
