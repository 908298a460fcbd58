/*
 * Event object carrying a single public cert string, null until the sender assigns it.
 */
package obnorix;

import java.util.EventObject;

public class CertificateValidatorCACertificateNeededEvent extends EventObject {

	public String cert = null;

	public CertificateValidatorCACertificateNeededEvent(Object src) {
		super(src);
	}
}
