/*
 * Implements TSPServerEventListener with an empty body for each handler, so every event passed in
 * is ignored; a subclass overrides only the handlers it needs.
 */
package obnorix;

public class DefaultTSPServerEventListener implements TSPServerEventListener {

	public void TLSCertValidate(TSPServerTLSCertValidateEvent e) {}

	public void TLSEstablished(TSPServerTLSEstablishedEvent e) {}

	public void TLSHandshake(TSPServerTLSHandshakeEvent e) {}

	public void TLSPSK(TSPServerTLSPSKEvent e) {}

	public void TLSShutdown(TSPServerTLSShutdownEvent e) {}

	public void accept(TSPServerAcceptEvent e) {}

	public void authAttempt(TSPServerAuthAttemptEvent e) {}

	public void connect(TSPServerConnectEvent e) {}

	public void disconnect(TSPServerDisconnectEvent e) {}

	public void error(TSPServerErrorEvent e) {}

	public void externalSign(TSPServerExternalSignEvent e) {}

	public void notification(TSPServerNotificationEvent e) {}

	public void supercoreIntercept(TSPServerSupercoreInterceptEvent e) {}

	/**
	 * Like the other handlers, this returns without touching e, so after the call the event holds
	 * exactly what it held before.
	 */
	public void timestampRequest(TSPServerTimestampRequestEvent e) {}

}
