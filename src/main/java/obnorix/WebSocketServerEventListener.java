/*
 * Declares the callback set for a WebSocket server, one method per event kind, each taking its own
 * EventObject subclass. Most of these events carry a long connectionID identifying the connection.
 * The accept, authAttempt, getRequest and TLS events also expose fields that a handler can set,
 * such as accept, allow, handled and abort.
 */
package obnorix;

import java.util.EventListener;

public interface WebSocketServerEventListener extends EventListener {
  void accept(WebSocketServerAcceptEvent event);

  void authAttempt(WebSocketServerAuthAttemptEvent event);

  void connect(WebSocketServerConnectEvent event);

  void disconnect(WebSocketServerDisconnectEvent event);

  /**
   * Separate from connect: its event carries the query string and Sec-WebSocket header values
   * instead of the remote address and port.
   */
  void webSocketConnect(WebSocketServerWebSocketConnectEvent event);

  void webSocketDisconnect(WebSocketServerWebSocketDisconnectEvent event);

  /**
   * Its event has a raw buffer but no last flag, unlike the textData and binaryData events.
   */
  void data(WebSocketServerDataEvent event);

  void textData(WebSocketServerTextDataEvent event);

  void binaryData(WebSocketServerBinaryDataEvent event);

  void error(WebSocketServerErrorEvent event);

  void getRequest(WebSocketServerGetRequestEvent event);

  void notification(WebSocketServerNotificationEvent event);

  void externalSign(WebSocketServerExternalSignEvent event);

  void keepAliveResponse(WebSocketServerKeepAliveResponseEvent event);

  void TLSCertValidate(WebSocketServerTLSCertValidateEvent event);

  void TLSEstablished(WebSocketServerTLSEstablishedEvent event);

  void TLSHandshake(WebSocketServerTLSHandshakeEvent event);

  void TLSPSK(WebSocketServerTLSPSKEvent event);

  void TLSShutdown(WebSocketServerTLSShutdownEvent event);

  void supercoreIntercept(WebSocketServerSupercoreInterceptEvent event);
}
