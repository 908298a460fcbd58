/*
 * Passes a notification id and its parameter from the core to the listener.
 */
package obnorix;

public class PGPReaderNotificationEvent extends java.util.EventObject {
	public String eventID;
	public String eventParam;

	public PGPReaderNotificationEvent(Object source) {
		super(source);
		eventID = null;
		eventParam = null;
	}
}
