/*
 * Callback contract for TLS session, error, notification and external-signing events. The
 * single-element boolean arrays, such as cancel and abort, are out-parameters that let the
 * implementer send an answer back to the caller.
 */
package app.signing;

public interface SecurityEventListener {
	void fireTLSCertValidate(String serverName, String certHash, boolean[] cancel);

	void fireTLSCertNeeded(String sessionID, String trustedIssuers);

	void fireTLSEstablished(String version, String ciphersuite, String connInfo, byte[] cert, boolean[] abort);

	void fireTLSHandshake(String type, boolean[] abort);

	void fireTLSShutdown(String sessionID);

	void fireTLSPSK(String hint, String identity);

	void fireError(int errorCode, boolean retry, boolean cancellable, String message);

	void fireNotification(String notificationName, String details);

	void fireExternalSign(String digestAlgorithm, String keyAlgorithm, String data, String defaultSignature, String[] parameters);
}
