/*
 * Implements TLSServerEventListener with empty handlers, so each server-side event delivered here
 * is ignored and the event object is left as received.
 */
package obnorix;

public class DefaultTLSServerEventListener implements TLSServerEventListener {

	public void TLSCertValidate(TLSServerTLSCertValidateEvent e) {}

	public void TLSEstablished(TLSServerTLSEstablishedEvent e) {}

	public void TLSHandshake(TLSServerTLSHandshakeEvent e) {}

	public void TLSPSK(TLSServerTLSPSKEvent e) {}

	public void TLSShutdown(TLSServerTLSShutdownEvent e) {}

	/**
	 * Overrides must stay public, since Java forbids narrowing the access of an interface method.
	 */
	public void accept(TLSServerAcceptEvent e) {}

	public void connect(TLSServerConnectEvent e) {}

	public void data(TLSServerDataEvent e) {}

	public void disconnect(TLSServerDisconnectEvent e) {}

	public void error(TLSServerErrorEvent e) {}

	public void externalSign(TLSServerExternalSignEvent e) {}

	public void notification(TLSServerNotificationEvent e) {}

	public void supercoreIntercept(TLSServerSupercoreInterceptEvent e) {}

}
