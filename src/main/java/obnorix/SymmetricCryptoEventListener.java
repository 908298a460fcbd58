/*
 * Receives the error, notification, progress and intercept callbacks raised by a SymmetricCrypto;
 * one listener gets all four.
 */
package obnorix;

import java.util.EventListener;

public interface SymmetricCryptoEventListener extends EventListener {
	public void error(SymmetricCryptoErrorEvent systemEvent);
	public void notification(SymmetricCryptoNotificationEvent systemEvent);
	public void progress(SymmetricCryptoProgressEvent systemEvent);
	public void supercoreIntercept(SymmetricCryptoSupercoreInterceptEvent systemEvent);
}
