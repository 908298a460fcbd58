package obnorix;

import java.util.EventObject;

/**
 * AfterCertificateProcessing event
 * Fires after the certificate has been processed.
*/
public class CertificateValidatorAfterCertificateProcessingEvent extends EventObject {

	/**
	 *   The certificate.
	*/
	public String cert = null;
	/**
	 *
   Modify the value of this parameter to change validation result interpretation.

	*/
	public int validity = 0;
	/**
	 *   Detailed validation information.
	*/
	public int validationDetails = 0;

	/**
	 *
	 * @param source an object
	*/
	public CertificateValidatorAfterCertificateProcessingEvent(Object source) {
		// cert starts null, and validity and validationDetails start at 0. A handler may change
		// validity to alter how the result is read.
		super(source);
	}
}
