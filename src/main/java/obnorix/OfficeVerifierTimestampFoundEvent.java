package obnorix;

/**
 * One event per timestamp. The constructor leaves both validate flags false; they must be set to
 * request timestamp and chain checks.
 */
public class OfficeVerifierTimestampFoundEvent extends java.util.EventObject {
	/**
	 * The index of the timestamp.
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
	 * The True value indicates that the timestamp certificate was found.
	 */
	public boolean certFound;
	/**
	 * Set this parameter to True to include the timestamp in the validation procedure.
	 */
	public boolean validateTimestamp;
	/**
	 * Set this parameter to True for the certificate chain to be validated.
	 */
	public boolean validateChain;

	public OfficeVerifierTimestampFoundEvent(Object source) {
		super(source);

		index = 0;
		entityLabel = null;
		issuerRDN = null;
		serialNumber = null;
		subjectKeyID = null;
		certFound = false;
		validateTimestamp = false;
		validateChain = false;
	}
}
