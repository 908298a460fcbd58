package obnorix;

import java.util.EventListener;

/**
 * Receives the events of the CertificateManager component.
 */
public interface CertificateManagerEventListener extends EventListener {

  /**
   * Information about errors.
   */
	public void error(CertificateManagerErrorEvent e);

  /**
   * Fires when it's necessary to sign something with external cryptography.
   */
	public void externalSign(CertificateManagerExternalSignEvent c);

  /**
   * Used to notify the user about the progress of the current operation.
   */
	public void notification(CertificateManagerNotificationEvent n);

  /**
   * Fires when there is a need to manually enter a password (to open the key etc).
   */
	public void passwordNeeded(CertificateManagerPasswordNeededEvent c);

  /**
   * Fires on intercepted calls to Supercore.
   */
	public void supercoreIntercept(CertificateManagerSupercoreInterceptEvent e);
}
