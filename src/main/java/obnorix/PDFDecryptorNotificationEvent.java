package obnorix;

/**
 * Read-only for the handler; nothing is copied back after it returns.
 */
public class PDFDecryptorNotificationEvent extends java.util.EventObject {
	/**
	 * The event identifier.
	 */
	public String eventID;
	/**
	 * The event parameter.
	 */
	public String eventParam;

	public PDFDecryptorNotificationEvent(Object source) {
		super(source);

		eventID = null;
		eventParam = null;
	}
}
