/*
 * Implements SymmetricCryptoEventListener with empty handlers, so each event passed in, progress
 * included, is ignored; subclasses override only what they need.
 */
package obnorix;

public class DefaultSymmetricCryptoEventListener implements SymmetricCryptoEventListener {

	public void error(SymmetricCryptoErrorEvent e) {}

	public void notification(SymmetricCryptoNotificationEvent e) {}

	public void progress(SymmetricCryptoProgressEvent e) {}

	public void supercoreIntercept(SymmetricCryptoSupercoreInterceptEvent e) {}

}
