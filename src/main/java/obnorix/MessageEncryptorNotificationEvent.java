package obnorix;

/**
 * The event fired to present informational messages.
 */
public class MessageEncryptorNotificationEvent extends java.util.EventObject {
	/**
	 * Both fields start null and are set before the listener is called.
	 */
	public String eventID;
	public String eventParam;
	public MessageEncryptorNotificationEvent(Object source) {
		super(source);
		eventID = null;
		eventParam = null;
	}
}
