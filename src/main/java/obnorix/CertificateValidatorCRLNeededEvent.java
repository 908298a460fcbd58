/*
 * Event object with public cert and CACert strings, both null until the sender sets them.
 */
package obnorix;

import java.util.EventObject;

public class CertificateValidatorCRLNeededEvent extends EventObject {

	public String cert = null;
	public String CACert = null;

	public CertificateValidatorCRLNeededEvent(Object src) {
		super(src);
	}
}
