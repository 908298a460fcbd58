/*
 * Event parameter holder extending EventSender, with a public CRL field and a ReleaseObj flag that
 * are set and read directly.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

import obnorix.Base.TElAbstractCRL;

public class TElXAdESRetrieveCRLEventParams extends EventSender {
	public TElAbstractCRL CRL;
	public boolean ReleaseObj;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	
	}

}
