/*
 * Event object carrying an int errorCode, zero by default, and a description string, null by
 * default.
 */
package obnorix;

import java.util.EventObject;

public class CertificateValidatorErrorEvent extends EventObject {

	public int errorCode = 0;
	public String description = null;

	public CertificateValidatorErrorEvent(Object src) {
		super(src);
	}
}
