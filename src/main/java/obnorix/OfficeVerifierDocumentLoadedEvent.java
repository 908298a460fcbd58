package obnorix;

/**
 * cancel starts false, so processing goes on unless a handler sets it.
 */
public class OfficeVerifierDocumentLoadedEvent extends java.util.EventObject {
	/**
	 * Set this parameter to True to cancel processing of the document.
	 */
	public boolean cancel;

	public OfficeVerifierDocumentLoadedEvent(Object source) {
		super(source);

		cancel = false;
	}
}
