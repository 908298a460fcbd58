/*
 * Callback contract for SAMLReader, which keeps one listener and calls these from its fire
 * methods, routing exceptions thrown by the other handlers to error.
 */
package obnorix;

import java.util.EventListener;

public interface  SAMLReaderEventListener extends EventListener {

	public void encrypted(final SAMLReaderEncryptedEvent e);

	public void error(final SAMLReaderErrorEvent e);

	public void notification(final SAMLReaderNotificationEvent e);

	public void signatureFound(final SAMLReaderSignatureFoundEvent e);

	public void signatureValidated(final SAMLReaderSignatureValidatedEvent e);

	public void supercoreIntercept(final SAMLReaderSupercoreInterceptEvent e);

}
