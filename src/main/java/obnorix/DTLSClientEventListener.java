package obnorix;

import java.util.EventListener;

/**
 * Receives DTLSClient events. DTLSClient catches exceptions thrown by any handler. For all but
 * error, it also forwards them to error. The out fields signedData, accept and abort are read back
 * after the handler returns.
 */
public interface DTLSClientEventListener extends EventListener {

	/**
	 * Reports an error.
	 */
	void error(DTLSClientErrorEvent e);

	/**
	 * This event is fired when the component requires the user's signature over certain data that should be signed with the user's private key.
	 */
	void externalSign(DTLSClientExternalSignEvent e);

	/**
	 * Reports various issues encountered by the control during the processing.
	 */
	void notification(DTLSClientNotificationEvent e);

	/**
	 * This event is fired when the component performs a callback to Supercore or receives a request for a callback.
	 */
	void supercoreIntercept(DTLSClientSupercoreInterceptEvent e);

	/**
	 * Fires when the client wants to query the certificate to use for authentication from the application.
	 */
	void TLSCertNeeded(DTLSClientTLSCertNeededEvent e);

	/**
	 * Fires when the component needs to verify the server certificate.
	 */
	void TLSCertValidate(DTLSClientTLSCertValidateEvent e);

	/**
	 * Reports the parameters of the established connection.
	 */
	void TLSEstablished(DTLSClientTLSEstablishedEvent e);

	/**
	 * Reports the TLS handshake and allows aborting it.
	 */
	void TLSHandshake(DTLSClientTLSHandshakeEvent e);

	/**
	 * Reports the PSK hint for the host.
	 */
	void TLSPSK(DTLSClientTLSPSKEvent e);

	/**
	 * Reports that the TLS connection has been shut down.
	 */
	void TLSShutdown(DTLSClientTLSShutdownEvent e);
}
