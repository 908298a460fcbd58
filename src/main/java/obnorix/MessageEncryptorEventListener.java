package obnorix;

/**
 * An interface for implementing MessageEncryptor events.
 */
public interface MessageEncryptorEventListener extends java.util.EventListener {
	/**
	 * The event fired when an error occurs.
	 */
	void error(MessageEncryptorErrorEvent e);
	/**
	 * The event fired to present informational messages.
	 */
	void notification(MessageEncryptorNotificationEvent e);
	/**
	 * The event fired when a SupercoreIntercept occurs.
	 */
	void supercoreIntercept(MessageEncryptorSupercoreInterceptEvent e);
}
