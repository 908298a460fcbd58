/*
 * Event parameter holder extending EventSender with two public flags, ValidateChain and
 * ValidateSignature, that are read and written directly.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

public class TElXAdESTimestampValidationStartEventParams extends EventSender {
	public boolean ValidateChain;
	public boolean ValidateSignature;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	
	}

}
