package obnorix;

import java.util.EventObject;

@SuppressWarnings({"all"})
public class CryptoKeyManagerNotificationEvent extends EventObject {
	/**
	 * Event ID.
	 */
	public String eventID;

	/**
	 * Event parameters.
	 */
	public String eventParam;

	/* Used for creating an Event */
	public CryptoKeyManagerNotificationEvent(Object source) {
		super(source);
		// Both fields stay null until the firer assigns them.
		eventID = null;
		eventParam = null;
	}
}
