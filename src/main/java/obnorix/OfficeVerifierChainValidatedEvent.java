package obnorix;

/**
 * Result of validating one certificate chain. Fields start at zero, null and false; the handler
 * reads the results and may set cancel.
 */
public class OfficeVerifierChainValidatedEvent extends java.util.EventObject {
	/**
	 * Index of the certificate in the collection.
	 */
	public int index;
	/**
	 * Certificate friendly name (useful for testing purposes).
	 */
	public String entityLabel;
	/**
	 * Subject DN of the certificate.
	 */
	public String subjectRDN;
	/**
	 * Overall validation result.
	 */
	public int validationResult;
	/**
	 * Explains the validation result in details.
	 */
	public int validationDetails;
	/**
	 * Set this parameter to True to stop the validation process.
	 */
	public boolean cancel;

	/**
	 * The firing code fills every field after construction, so these start values only matter if a
	 * field is left unset.
	 */
	public OfficeVerifierChainValidatedEvent(Object source) {
		super(source);

		index = 0;
		entityLabel = null;
		subjectRDN = null;
		validationResult = 0;
		validationDetails = 0;
		cancel = false;
	}
}
