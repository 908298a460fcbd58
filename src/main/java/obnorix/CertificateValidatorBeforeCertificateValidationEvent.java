package obnorix;

import java.util.EventObject;

/**
 * BeforeCertificateValidation event
 * Fires before the certificate is checked against a single CA certificate.
*/
public class CertificateValidatorBeforeCertificateValidationEvent extends EventObject {

	/**
	 *   The certificate that is being validated.
	*/
	public String cert = null;
	/**
	 *   The issuer certificate.
	*/
	public String CACert = null;

	/**
	 *
	 * @param source an object
	*/
	public CertificateValidatorBeforeCertificateValidationEvent(Object source) {
		// cert and CACert start null and are assigned after construction, before any handler
		// receives the event.
		super(source);
	}
}
