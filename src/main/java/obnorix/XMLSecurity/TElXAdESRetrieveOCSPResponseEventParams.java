/*
 * Event parameter holder extending EventSender, with a public OCSPResponse field and a ReleaseObj
 * flag that are set and read directly.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

import obnorix.Base.TElOCSPResponse;

public class TElXAdESRetrieveOCSPResponseEventParams extends EventSender {
	public TElOCSPResponse OCSPResponse;
	public boolean ReleaseObj;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	
	}

}
