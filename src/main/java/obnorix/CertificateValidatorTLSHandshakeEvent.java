/*
 * Event object with a host string, null by default, and an abort flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class CertificateValidatorTLSHandshakeEvent extends EventObject {

	public String host = null;
	public boolean abort = false;

	public CertificateValidatorTLSHandshakeEvent(Object src) {
		super(src);
	}
}
