package obnorix;

import java.util.EventListener;

/**
 * Event listener for CryptoKeyStorage events.
 *
 * The interface of this class defines the events that are fired by the CryptoKeyStorage class. By implementing this interface and
 * registering it with the CryptoKeyStorage class, the application can process the events fired by that class.
 *
 */
public interface CryptoKeyStorageEventListener extends EventListener {
	/**
	 * error is fired to inform the calling application about error conditions.
	 * 
	 * @param e A CryptoKeyStorageErrorEvent object which holds parameters of the event.
	 * 
	 */
	public void error(CryptoKeyStorageErrorEvent e);

	/**
	 * notification carries a notification from the key storage.
	 *
	 * @param e A CryptoKeyStorageNotificationEvent object with a notification message and supplementary fields.
	 * 
	 */
	public void notification(CryptoKeyStorageNotificationEvent e);

	/**
	 * PasswordNeeded is fired when the key storage needs password.
	 *
	 * @param e A CryptoKeyStoragePasswordNeededEvent object.
	 * 
	 */
	public void passwordNeeded(CryptoKeyStoragePasswordNeededEvent e);

	/**
	 * supercoreIntercept is fired for calls intercepted from Supercore.
	 *
	 * @param e A CryptoKeyStorageSupercoreInterceptEvent object.
	 * 
	 */
	public void supercoreIntercept(CryptoKeyStorageSupercoreInterceptEvent e);

}
