/*
 * Implements WebSocketServerEventListener with empty handlers, so each server event delivered here
 * is ignored and its event object left as received; subclasses override only what they need.
 */
package obnorix;

public class DefaultWebSocketServerEventListener implements WebSocketServerEventListener {

	public void TLSCertValidate(WebSocketServerTLSCertValidateEvent e) {}

	public void TLSEstablished(WebSocketServerTLSEstablishedEvent e) {}

	public void TLSHandshake(WebSocketServerTLSHandshakeEvent e) {}

	public void TLSPSK(WebSocketServerTLSPSKEvent e) {}

	public void TLSShutdown(WebSocketServerTLSShutdownEvent e) {}

	/**
	 * The class holds no fields, so one instance keeps no state across accept, connect and
	 * disconnect calls.
	 */
	public void accept(WebSocketServerAcceptEvent e) {}

	public void authAttempt(WebSocketServerAuthAttemptEvent e) {}

	public void binaryData(WebSocketServerBinaryDataEvent e) {}

	public void connect(WebSocketServerConnectEvent e) {}

	public void data(WebSocketServerDataEvent e) {}

	public void disconnect(WebSocketServerDisconnectEvent e) {}

	public void error(WebSocketServerErrorEvent e) {}

	public void externalSign(WebSocketServerExternalSignEvent e) {}

	public void getRequest(WebSocketServerGetRequestEvent e) {}

	public void keepAliveResponse(WebSocketServerKeepAliveResponseEvent e) {}

	public void notification(WebSocketServerNotificationEvent e) {}

	public void supercoreIntercept(WebSocketServerSupercoreInterceptEvent e) {}

	public void textData(WebSocketServerTextDataEvent e) {}

	/**
	 * webSocketConnect and webSocketDisconnect are distinct from connect and disconnect, and each
	 * is a separate no-op to override.
	 */
	public void webSocketConnect(WebSocketServerWebSocketConnectEvent e) {}

	public void webSocketDisconnect(WebSocketServerWebSocketDisconnectEvent e) {}

}
