/*
 * Events raised while a XAdES document loads and its references are resolved and validated.
 */
package app.signing;

public interface XAdESDocumentEvents extends EventListener3
{
	void fireDocumentLoaded(boolean[] defaultSignatureScope);

	void fireReferenceValidated(int index, String name, String type, String hashAlgorithm, boolean isValid);

	void fireResolveReference(int index, String uri);
}
