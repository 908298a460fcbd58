/*
 * Holds a notification ID and parameter string, both null until whoever fires the event assigns
 * them.
 */
package obnorix;

import java.util.EventObject;

public class SFTPClientNotificationEvent extends EventObject {
	/**
	*    The notification ID.
	*/
	public String eventID;
	/**
	*    The notification parameter.
	*/
	public String eventParam;

	public SFTPClientNotificationEvent( Object source ) {
		super( source );
		eventID = null;
		eventParam = null;
	}
};
