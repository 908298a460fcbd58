/*
 * Event with an error code and description, starting as 0 and null. PDFDecryptor fills it in
 * fireError and when a handler throws.
 */
package obnorix;

public class PDFDecryptorErrorEvent extends java.util.EventObject {
	/**
	 * Error code.
	 */
	public int errorCode;
	/**
	 * Error description.
	 */
	public String description;

	public PDFDecryptorErrorEvent(Object source) {
		super(source);

		errorCode = 0;
		description = null;
	}
}
