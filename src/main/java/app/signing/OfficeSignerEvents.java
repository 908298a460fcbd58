/*
 * External-signing, document-loaded and timestamp-request events; array parameters let handlers
 * pass digest algorithm, cancel flag, policy and signing choice back.
 */
package app.signing;

public interface OfficeSignerEvents extends EventListener3
{
	void fireExternalSign(String documentToSign, String documentSigned, String signerCert, String chain, String[] digestAlgorithm);
	void fireDocumentLoaded(boolean[] cancel);
	void fireTimestampRequest(String digestAlgorithm, String url, String[] policy, boolean[] requestSignature);
}
