package obnorix;

import java.util.EventListener;

/**
 * Failures in notification, passwordNeeded or supercoreIntercept are reported through error().
 * Failures in error() are only recorded by the manager.
 */
@SuppressWarnings({"all"})
public interface CryptoKeyManagerEventListener extends EventListener {


	/**
	 * Fired when an error occurs. Error code and description tell about the error.
	 *
	 * @param arg CryptoKeyManager error event.
	 */
	public void error(CryptoKeyManagerErrorEvent arg);

	/**
	 * Carries notification data.
	 *
	 * @param arg Event arguments.
	 */
	public void notification(CryptoKeyManagerNotificationEvent arg);

	/**
	 * Fired when a password is needed.
	 *
	 * @param arg A structure representing CryptoKeyManager password needed event data.
	 */
	public void passwordNeeded(CryptoKeyManagerPasswordNeededEvent arg);

	/**
	 * Fired when a Supercore operation is intercepted.
	 *
	 * @param arg A structure representing CryptoKeyManager supercore intercept event data.
	 */
	public void supercoreIntercept(CryptoKeyManagerSupercoreInterceptEvent arg);


}
