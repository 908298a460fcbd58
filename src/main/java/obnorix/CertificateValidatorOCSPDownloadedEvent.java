/*
 * Event object with public cert, CACert and location strings, all null until the sender sets them.
 */
package obnorix;

import java.util.EventObject;

public class CertificateValidatorOCSPDownloadedEvent extends EventObject {

	public String cert = null;
	public String CACert = null;
	public String location = null;

	public CertificateValidatorOCSPDownloadedEvent(Object src) {
		super(src);
	}
}
