/*
 * Declares the callback set for a WebSocket client, one method per event kind, each taking its own
 * EventObject subclass whose public fields carry the event's values. Some of those events, such as
 * the TLS certificate validate, TLS handshake and external sign events, also hold settable fields
 * like accept, abort and signedData.
 */
package obnorix;

import java.util.EventListener;

public interface WebSocketClientEventListener extends EventListener {
  void connect(WebSocketClientConnectEvent event);

  void disconnect(WebSocketClientDisconnectEvent event);

  void textData(WebSocketClientTextDataEvent event);

  void binaryData(WebSocketClientBinaryDataEvent event);

  void error(WebSocketClientErrorEvent event);

  void notification(WebSocketClientNotificationEvent event);

  void externalSign(WebSocketClientExternalSignEvent event);

  void keepAliveResponse(WebSocketClientKeepAliveResponseEvent event);

  void TLSCertNeeded(WebSocketClientTLSCertNeededEvent event);

  void TLSCertValidate(WebSocketClientTLSCertValidateEvent event);

  void TLSEstablished(WebSocketClientTLSEstablishedEvent event);

  void TLSHandshake(WebSocketClientTLSHandshakeEvent event);

  void TLSPSK(WebSocketClientTLSPSKEvent event);

  void TLSShutdown(WebSocketClientTLSShutdownEvent event);

  void supercoreIntercept(WebSocketClientSupercoreInterceptEvent event);
}
