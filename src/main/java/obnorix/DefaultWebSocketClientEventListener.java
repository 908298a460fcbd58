/*
 * Implements WebSocketClientEventListener with empty handlers, so each event delivered here, text
 * and binary data included, is ignored and left unchanged.
 */
package obnorix;

public class DefaultWebSocketClientEventListener implements WebSocketClientEventListener {

	/**
	 * Handler names starting with TLS keep their capitals, so an override must match the case
	 * exactly.
	 */
	public void TLSCertNeeded(WebSocketClientTLSCertNeededEvent e) {}

	public void TLSCertValidate(WebSocketClientTLSCertValidateEvent e) {}

	public void TLSEstablished(WebSocketClientTLSEstablishedEvent e) {}

	public void TLSHandshake(WebSocketClientTLSHandshakeEvent e) {}

	public void TLSPSK(WebSocketClientTLSPSKEvent e) {}

	public void TLSShutdown(WebSocketClientTLSShutdownEvent e) {}

	/**
	 * binaryData and textData are separate no-ops, so a subclass that reads both kinds of data
	 * must override both.
	 */
	public void binaryData(WebSocketClientBinaryDataEvent e) {}

	public void connect(WebSocketClientConnectEvent e) {}

	public void disconnect(WebSocketClientDisconnectEvent e) {}

	public void error(WebSocketClientErrorEvent e) {}

	public void externalSign(WebSocketClientExternalSignEvent e) {}

	public void keepAliveResponse(WebSocketClientKeepAliveResponseEvent e) {}

	public void notification(WebSocketClientNotificationEvent e) {}

	public void supercoreIntercept(WebSocketClientSupercoreInterceptEvent e) {}

	public void textData(WebSocketClientTextDataEvent e) {}

}
