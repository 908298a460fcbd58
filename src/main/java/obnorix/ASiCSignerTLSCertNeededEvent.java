/*
 * Event naming the host and the CA names for a needed TLS certificate.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerTLSCertNeededEvent extends EventObject {

	public String host = null;
	public String CANames = null;

	public ASiCSignerTLSCertNeededEvent(Object source) {
		super(source);

	}

}
