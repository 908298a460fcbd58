package obnorix;

/**
 * This event is used by the WebDAV notification machinery.
 */
public class HTTPServerNotificationEvent extends java.util.EventObject {
	/**
	 * This event's inputs:
	 */
	public String eventID = null;
	/**
	 * eventParam starts null alongside eventID, and no connection is identified.
	 */
	public String eventParam = null;

	public HTTPServerNotificationEvent(Object source) {
		super(source);
	}
}
