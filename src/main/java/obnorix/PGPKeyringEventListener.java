/*
 * Receives the keyring's error, notification and intercept events; the keyring holds at most one
 * listener.
 */
package obnorix;

public interface PGPKeyringEventListener extends java.util.EventListener {
	 void error(PGPKeyringErrorEvent e);
	 void notification(PGPKeyringNotificationEvent e);
	 void supercoreIntercept(PGPKeyringSupercoreInterceptEvent e);
}
