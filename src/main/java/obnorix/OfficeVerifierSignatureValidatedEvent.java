package obnorix;

/**
 * Result for one signature, matched to its SignatureFound event by index and certificate
 * identifiers. cancel starts false.
 */
public class OfficeVerifierSignatureValidatedEvent extends java.util.EventObject {
	/**
	 * Index of the signature.
	 */
	public int index;
	/**
	 * The signature's entity label.
	 */
	public String entityLabel;
	/**
	 * The RDN of the signature's issuer certificate.
	 */
	public String issuerRDN;
	/**
	 * The serial number of the signature certificate.
	 */
	public byte[] serialNumber;
	/**
	 * The subject key ID of the signature certificate.
	 */
	public byte[] subjectKeyID;
	/**
	 * The validation result for the signature.
	 */
	public int validationResult;
	/**
	 * Set this parameter to True to interrupt the validation.
	 */
	public boolean cancel;

	public OfficeVerifierSignatureValidatedEvent(Object source) {
		super(source);

		index = 0;
		entityLabel = null;
		issuerRDN = null;
		serialNumber = null;
		subjectKeyID = null;
		validationResult = 0;
		cancel = false;
	}
}
