package obnorix;

import java.util.EventObject;

/**
 * AfterCertificateValidation event
 * Fires when the certificate has been checked against a single CA certificate.
*/
public class CertificateValidatorAfterCertificateValidationEvent extends EventObject {

	/**
	 *   The certificate that has been validated.
	*/
	public String cert = null;
	/**
	 *   The issuer certificate.
	*/
	public String CACert = null;
	/**
	 *
Used to control the verification result interpretation. Set by the component before firing the event, modified by the event handler.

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
	public CertificateValidatorAfterCertificateValidationEvent(Object source) {
		// cert and CACert start null, and both ints start at 0. A handler may overwrite validity
		// to change how the verification result is interpreted.
		super(source);
	}
}
