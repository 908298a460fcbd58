/*
 * Declares fourteen callbacks, each taking its own event type, so any concrete implementing class
 * must supply a body for every one of them.
 */
package obnorix;

/**
 * Extending the marker interface EventListener adds no methods, so these fourteen are the whole
 * contract and the type can be handled wherever a standard Java listener is expected.
 */
public interface DTLSServerEventListener extends java.util.EventListener {
	abstract void TLSCertValidate(DTLSServerTLSCertValidateEvent e);
	abstract void TLSEstablished(DTLSServerTLSEstablishedEvent e);
	abstract void TLSHandshake(DTLSServerTLSHandshakeEvent e);
	abstract void TLSPSK(DTLSServerTLSPSKEvent e);
	abstract void TLSShutdown(DTLSServerTLSShutdownEvent e);
	abstract void accept(DTLSServerAcceptEvent e);
	abstract void connect(DTLSServerConnectEvent e);
	abstract void data(DTLSServerDataEvent e);
	abstract void disconnect(DTLSServerDisconnectEvent e);
	abstract void error(DTLSServerErrorEvent e);
	abstract void externalSign(DTLSServerExternalSignEvent e);
	abstract void notification(DTLSServerNotificationEvent e);
	abstract void plainData(DTLSServerPlainDataEvent e);
	abstract void supercoreIntercept(DTLSServerSupercoreInterceptEvent e);
}
