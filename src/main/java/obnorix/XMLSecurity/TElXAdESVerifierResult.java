/*
 * Result holder extending EventSender, pairing an integer Reasons value with a TSBXAdESValidity.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

public class TElXAdESVerifierResult extends EventSender {
	public int Reasons;
	public TSBXAdESValidity Validity;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	
	}

}
