package obnorix;

/**
 * Reports one step of chain validation. The handler answers through action, which starts at zero.
 */
public class OfficeVerifierChainValidationProgressEvent extends java.util.EventObject {
	/**
	 * Specifies the event kind.
	 */
	public String eventKind;
	/**
	 * The subject's RDN of the certificate being validated.
	 */
	public String certRDN;
	/**
	 * The subject's RDN of the CA certificate.
	 */
	public String CACertRDN;
	/**
	 * The action to take in response to the event.
	 */
	public int action;

	public OfficeVerifierChainValidationProgressEvent(Object source) {
		super(source);

		eventKind = null;
		certRDN = null;
		CACertRDN = null;
		action = 0;
	}
}
