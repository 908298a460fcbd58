/*
 * Implements SAMLReaderEventListener with empty methods, so every event is ignored; subclass it
 * and override only the callbacks you need.
 */
package obnorix;

public class DefaultSAMLReaderEventListener implements SAMLReaderEventListener {
	public void encrypted(SAMLReaderEncryptedEvent e) {
	}
	public void error(SAMLReaderErrorEvent e) {
	}
	public void notification(SAMLReaderNotificationEvent e) {
	}
	public void signatureFound(SAMLReaderSignatureFoundEvent e) {
	}
	public void signatureValidated(SAMLReaderSignatureValidatedEvent e) {
	}
	public void supercoreIntercept(SAMLReaderSupercoreInterceptEvent e) {
	}	
}
