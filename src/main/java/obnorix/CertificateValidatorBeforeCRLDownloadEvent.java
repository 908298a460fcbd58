package obnorix;

import java.util.EventObject;

/**
 * BeforeCRLDownload event
 * Fires before the Certificate Revocation List is downloaded.
*/
public class CertificateValidatorBeforeCRLDownloadEvent extends EventObject {

	/**
	 *   The certificate that is being validated.
	*/
	public String cert = null;
	/**
	 *   The issuer certificate.
	*/
	public String CACert = null;
	/**
	 *   Location to download from.
	*/
	public String location = null;

	/**
	 *
	 * @param source an object
	*/
	public CertificateValidatorBeforeCRLDownloadEvent(Object source) {
		// cert, CACert and location all start null and are assigned after construction.
		super(source);
	}
}
