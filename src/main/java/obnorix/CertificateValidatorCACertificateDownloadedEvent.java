/*
 * Event object whose public cert and location strings stay null until the sender sets them.
 */
package obnorix;

import java.util.EventObject;

public class CertificateValidatorCACertificateDownloadedEvent extends EventObject {

	public String cert = null;
	public String location = null;

	public CertificateValidatorCACertificateDownloadedEvent(Object src) {
		super(src);
	}
}
