/*
 * Empty implementation of every verifier callback, from document loading through signature and
 * reference validation, so a subclass can override the few events it cares about and leave the
 * rest doing nothing.
 */
package obnorix;

public class DefaultXMLVerifierEventListener implements XMLVerifierEventListener { 
	public DefaultXMLVerifierEventListener() {
	}
	public void documentLoaded(XMLVerifierDocumentLoadedEvent e) {
	}
	public void error(XMLVerifierErrorEvent e) {
	}
	public void notification(XMLVerifierNotificationEvent e) {
	}
	public void referenceValidated(XMLVerifierReferenceValidatedEvent e) {
	}
	public void resolveReference(XMLVerifierResolveReferenceEvent e) {
	}
	public void signatureFound(XMLVerifierSignatureFoundEvent e) {
	}
	public void signatureValidated(XMLVerifierSignatureValidatedEvent e) {
	}
	public void supercoreIntercept(XMLVerifierSupercoreInterceptEvent e) {
	}
}
