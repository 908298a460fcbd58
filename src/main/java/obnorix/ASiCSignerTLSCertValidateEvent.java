/*
 * Mutable event giving the server host and IP, with an accept flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerTLSCertValidateEvent extends EventObject {

	public String serverHost = null;
	public String serverIP = null;
	public boolean accept = false;

	public ASiCSignerTLSCertValidateEvent(Object source) {
		super(source);

	}

}
