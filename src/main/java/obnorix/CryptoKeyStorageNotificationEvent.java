package obnorix;

import java.util.EventObject;

/**
 * Represents event arguments for notification event that is fired by the class. 
 */
public class CryptoKeyStorageNotificationEvent extends EventObject {
	public String eventID;

	public String eventParam;

	public CryptoKeyStorageNotificationEvent(Object source) {
		super(source);
		
		// Both fields stay null until fireNotification sets them.
		this.eventID = null;
		this.eventParam = null;
	}

}
