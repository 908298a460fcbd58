package obnorix;

/**
 * <p>Supplies a notification message.
 */
public class OAuthClientNotificationEvent extends java.util.EventObject
{
	/**
	 * <p>Notification ID.
	 */
	public String eventID = null;

	/**
	 * <p>Notification parameter.
	 */
	public String eventParam = null;

	/**
	 * <p>Creates a new instance of OAuthClientNotificationEvent.
	 */
	public OAuthClientNotificationEvent(Object source) {
		// Both fields start null; a null source throws IllegalArgumentException.
		super(source);
	}


}
