package obnorix;

/**
 * Result for one timestamp, with separate values for the timestamp itself and for its certificate
 * chain. cancel starts false.
 */
public class OfficeVerifierTimestampValidatedEvent extends java.util.EventObject {
	/**
	 * Index of the timestamp.
	 */
	public int index;
	/**
	 * The timestamp's entity label.
	 */
	public String entityLabel;
	/**
	 * The RDN of the timestamp's issuer certificate.
	 */
	public String issuerRDN;
	/**
	 * The serial number of the timestamp certificate.
	 */
	public byte[] serialNumber;
	/**
	 * The subject key ID of the timestamp certificate.
	 */
	public byte[] subjectKeyID;
	/**
	 * The timestamp value.
	 */
	public String time;
	/**
	 * The validation result for the timestamp.
	 */
	public int validationResult;
	/**
	 * The validation result for the certificate chain.
	 */
	public int chainValidationResult;
	/**
	 * Details of the chain validation result.
	 */
	public int chainValidationDetails;
	/**
	 * Set this parameter to True to interrupt the validation.
	 */
	public boolean cancel;

	public OfficeVerifierTimestampValidatedEvent(Object source) {
		super(source);

		index = 0;
		entityLabel = null;
		issuerRDN = null;
		serialNumber = null;
		subjectKeyID = null;
		time = null;
		validationResult = 0;
		chainValidationResult = 0;
		chainValidationDetails = 0;
		cancel = false;
	}
}
