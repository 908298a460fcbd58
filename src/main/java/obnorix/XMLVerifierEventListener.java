/*
 * Callback interface for XMLVerifier with one method per event kind. When a handler other than
 * error throws, the failure is wrapped and reported through error.
 */
package obnorix;

import java.util.EventListener;

public interface XMLVerifierEventListener extends EventListener {

	public void documentLoaded(XMLVerifierDocumentLoadedEvent e);


	public void error(XMLVerifierErrorEvent e);


	public void notification(XMLVerifierNotificationEvent e);


	public void referenceValidated(XMLVerifierReferenceValidatedEvent e);


	public void resolveReference(XMLVerifierResolveReferenceEvent e);


	public void signatureFound(XMLVerifierSignatureFoundEvent e);


	public void signatureValidated(XMLVerifierSignatureValidatedEvent e);


	public void supercoreIntercept(XMLVerifierSupercoreInterceptEvent e);

}
