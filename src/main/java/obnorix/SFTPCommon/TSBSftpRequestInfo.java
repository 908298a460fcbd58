/*
 * Carries the mutable public values Request, ExtType and Id on an EventSender subclass, and adds
 * no behavior.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;

public class TSBSftpRequestInfo extends EventSender {
	public int Request;
	public String ExtType;
	public int Id;


	public static void fpc_init_typed_consts_helper() {

	}

	static {
		fpc_init_typed_consts_helper();
	}
}
