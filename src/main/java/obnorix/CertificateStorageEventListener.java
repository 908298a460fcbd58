/*
 * Declares the four callbacks CertificateStorage invokes from its fire methods; if notification,
 * passwordNeeded or supercoreIntercept throws, error is called next.
 */
package obnorix;

import java.util.EventListener;

/**
 * Listens for events raised by CertificateStorage components.
*/
public interface CertificateStorageEventListener extends EventListener {

	public void error(CertificateStorageErrorEvent e);

	public void notification(CertificateStorageNotificationEvent e);

	public void passwordNeeded(CertificateStoragePasswordNeededEvent e);

	public void supercoreIntercept(CertificateStorageSupercoreInterceptEvent e);
}
