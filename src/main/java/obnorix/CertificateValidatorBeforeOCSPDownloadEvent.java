package obnorix;

import java.util.EventObject;

/**
 * BeforeOCSPDownload event
 * Fires before the OCSP response is downloaded.
*/
public class CertificateValidatorBeforeOCSPDownloadEvent extends EventObject {

	/**
	 *   The certificate that is being validated.
	*/
	public String cert = null;
	/**
	 *   The issuer certificate.
	*/
	public String CACert = null;
	/**
	 *   The location from which OCSP information will be requested.
	*/
	public String location = null;

	/**
	 *
	 * @param source an object
	*/
	public CertificateValidatorBeforeOCSPDownloadEvent(Object source) {
		// cert, CACert and location all start null. They are public and assigned after
		// construction by the firing code.
		super(source);
	}
}
