/*
 * Event parameter holder extending EventSender, with a public Certificate field and a ReleaseObj
 * flag that are set and read directly.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

import obnorix.Base.TElX509Certificate;

public class TElXAdESRetrieveCertificateEventParams extends EventSender {
	public TElX509Certificate Certificate;
	public boolean ReleaseObj;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	
	}

}
