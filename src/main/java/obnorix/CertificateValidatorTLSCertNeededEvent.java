/*
 * Event object with public host and CANames strings, both null until the sender fills them in.
 */
package obnorix;

import java.util.EventObject;

public class CertificateValidatorTLSCertNeededEvent extends EventObject {

	public String host = null;
	public String CANames = null;

	public CertificateValidatorTLSCertNeededEvent(Object src) {
		super(src);
	}
}
