/*
 * Signer events that add external-signing and timestamp-request callbacks to the container events,
 * with arrays letting handlers return values.
 */
package app.signing;

public interface ASiCSignerEvents extends ContainerEventListener
{
	void fireExternalSign(String documentToSign, String documentSigned, String signerCert, String chain, String[] digestAlgorithm);
	void fireTimestampRequest(String digestAlgorithm, String url, String[] policy, boolean[] requestSignature);
}
