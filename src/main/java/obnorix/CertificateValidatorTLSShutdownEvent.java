/*
 * Event object holding a single host string, null until the sender sets it.
 */
package obnorix;

import java.util.EventObject;

public class CertificateValidatorTLSShutdownEvent extends EventObject {

	public String host = null;

	public CertificateValidatorTLSShutdownEvent(Object src) {
		super(src);
	}
}
