/*
 * Holds one server name entry as a name string plus a TSBSSLServerNameType tag, with no validation
 * of either.
 */
package obnorix.SSLCommon;

import app.crypto.support.EventSender;

public class TElSSLServerName extends EventSender {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	String FName;
	TSBSSLServerNameType FNameType;

	public String getName() {
		return FName;
	}

	public TSBSSLServerNameType getNameType() {
		// The ntHostName value is overwritten at once, so this returns null until setNameType has
		// been called.
		TSBSSLServerNameType result = TSBSSLServerNameType.ntHostName;
		result = FNameType;
		return result;
	}

	public void setName(String Value) {
		FName = Value;
	}

	public void setNameType(TSBSSLServerNameType Value) {
		FNameType = Value;
	}
}
