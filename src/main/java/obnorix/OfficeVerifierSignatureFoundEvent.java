package obnorix;

/**
 * One event per signature, identified by index, issuer RDN, serial number and subject key ID. The
 * constructor leaves both validate flags false; they must be set to request signature and chain
 * checks.
 */
public class OfficeVerifierSignatureFoundEvent extends java.util.EventObject {
	/**
	 * The index of the signature.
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
	 * The True value indicates that the signing certificate was found.
	 */
	public boolean certFound;
	/**
	 * Set this parameter to True to include the signature in the validation procedure.
	 */
	public boolean validateSignature;
	/**
	 * Set this parameter to True for the certificate chain to be validated.
	 */
	public boolean validateChain;

	public OfficeVerifierSignatureFoundEvent(Object source) {
		super(source);

		index = 0;
		entityLabel = null;
		issuerRDN = null;
		serialNumber = null;
		subjectKeyID = null;
		certFound = false;
		validateSignature = false;
		validateChain = false;
	}
}
