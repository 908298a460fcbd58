/*
 * Event object with serverHost and serverIP strings, null by default, and an accept flag that
 * starts false and that a handler can set.
 */
package obnorix;

import java.util.EventObject;

public class CertificateValidatorTLSCertValidateEvent extends EventObject {

	public String serverHost = null;
	public String serverIP = null;
	public boolean accept = false;

	public CertificateValidatorTLSCertValidateEvent(Object src) {
		super(src);
	}
}
