package obnorix;

import java.util.EventObject;

/**
 * BeforeCertificateProcessing event
 * Fires before the certificate is processed.
*/
public class CertificateValidatorBeforeCertificateProcessingEvent extends EventObject {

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
	public CertificateValidatorBeforeCertificateProcessingEvent(Object source) {
		// cert starts null, and validity and validationDetails start at 0. A handler may change
		// validity to alter the result's interpretation.
		super(source);
	}
}
