package obnorix;

import java.util.EventObject;

/**
 * BeforeCACertificateDownload event
 * Fires before a CA certificate is downloaded.
*/
public class CertificateValidatorBeforeCACertificateDownloadEvent extends EventObject {

	/**
	 *   The certificate whose CA certificate is downloaded.
	*/
	public String cert = null;
	/**
	 *   Location to download from.
	*/
	public String location = null;

	/**
	 *
	 * @param source an object
	*/
	public CertificateValidatorBeforeCACertificateDownloadEvent(Object source) {
		// cert and location start null and are assigned after construction, before handlers see
		// them.
		super(source);
	}
}
