package obnorix;

import java.util.EventObject;

/**
 * Notification event
 * Fires to report a notification from the component.
 *
*/
public class CertificateStorageNotificationEvent extends EventObject {

	/**
	 *   Event ID.
	*/
	public String eventID = null;
	/**
	 *   Event parameter.
	*/
	public String eventParam = null;

	/**
	 * @param source an object
	*/
	public CertificateStorageNotificationEvent(Object source) {
		// Both fields stay null until the firing component assigns them after construction.
		super(source);
	}
}
