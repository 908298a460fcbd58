package obnorix;

/**
 * cancel is copied back to the engine after the handler returns, even if the handler threw.
 */
public class PDFDecryptorDocumentLoadedEvent extends java.util.EventObject {
	/**
	 * Set this parameter to True to cancel processing of the document.
	 */
	public boolean cancel;

	public PDFDecryptorDocumentLoadedEvent(Object source) {
		super(source);

		cancel = false;
	}
}
