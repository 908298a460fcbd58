/*
 * Wraps a library HTTPS server with WebSockets turned on and hands its events to a listener.
 * createServer builds server2, and registerEvents then attaches this object as every callback, so
 * createServer must run first. Each callback changes the library arguments into listener calls,
 * and boolean results go back through one-element arrays. The send methods call checkActive, then
 * pass the work to server2.
 */
package app.signing;

import app.signing.SystemTypes.DestructibleObject;
import obnorix.Base.TSBBoolean;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.Server.TElSimpleHTTPSServer;
import obnorix.HTTP.Server.TElWebSocketServer;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerAuthAttemptEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerRequestEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSWSBinaryDataEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSWSCloseConnectionEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSWSOpenConnectionEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSWSPongEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSWSTextDataEvent;
import obnorix.HTTP.TSBHTTPMethod;
import obnorix.SSL.Server.TElSimpleSSLServer;

/**
 * HTTPS server with WebSockets switched on. Library callbacks reach the listener only when it is
 * a WebSocketServerEvents; with no listener they are dropped.
 */
public final class SecureWebSocketServer extends HttpsServerBridge
implements TSBSimpleHTTPSWSBinaryDataEvent.Callback, TSBSimpleHTTPSWSCloseConnectionEvent.Callback,
  TSBSimpleHTTPSWSOpenConnectionEvent.Callback, TSBSimpleHTTPSWSPongEvent.Callback,
  TSBSimpleHTTPSWSTextDataEvent.Callback {
  public SecureWebSocketServer(Object owner, Object context) {
    super(owner, context);
  }

  @Override
  public final void initialize() throws ClassNotFoundException {
    super.initialize();
  }

  @Override
  public final void registerEvents() {
    // Auth and plain HTTP request events are routed here too, not only WebSocket events.
    server2.setOnWebSocketOpenConnection(new TSBSimpleHTTPSWSOpenConnectionEvent(this));
    server2.setOnWebSocketCloseConnection(new TSBSimpleHTTPSWSCloseConnectionEvent(this));
    server2.setOnWebSocketPong(new TSBSimpleHTTPSWSPongEvent(this));
    server2.setOnWebSocketTextData(new TSBSimpleHTTPSWSTextDataEvent(this));
    server2.setOnWebSocketBinaryData(new TSBSimpleHTTPSWSBinaryDataEvent(this));
    server2.setOnAuthAttempt(new TSBSimpleHTTPSServerAuthAttemptEvent(this));
    server2.setOnRequest(new TSBSimpleHTTPSServerRequestEvent(this));
  }

  @Override
  public final void sendData(long connectionId, byte[] data) {
    // All three send methods check first and report any library exception with the same "Failed to
    // send data" message.
    checkActive();
    try {
      server2.sendWSData(connectionId, data);
    }
    catch (Exception e) {
      CodeUtils.throwWithMessage(e, "Failed to send data");
    }
  }

  @Override
  public final void sendKeepAlive(long connectionId) {
    checkActive();
    try {
      // The matching pong arrives through tsbSimpleHTTPSWSPongEventCallback and is passed on as
      // fireKeepAliveResponse.
      server2.sendWSPing(connectionId);
    }
    catch (Exception e) {
      CodeUtils.throwWithMessage(e, "Failed to send data");
    }
  }

  @Override
  public final void sendText(long connectionId, String text) {
    checkActive();
    try {
      server2.sendWSText(connectionId, text);
    }
    catch (Exception e) {
      CodeUtils.throwWithMessage(e, "Failed to send data");
    }
  }

  @Override
  public final void setListener(Object listener) {
    // A null or any other type is ignored and the current listener stays, so this method cannot
    // clear the listener.
    if (listener instanceof WebSocketServerEvents)
      this.listener = (WebSocketServerEvents) listener;
  }

  @Override
  public final void setProperty(String prop, String value) {
    super.setProperty(prop, value);
  }

  @Override
  public final String getProperty(String prop) {
    return super.getProperty(prop);
  }

  @Override
  public final void startServer() {
    // The notice is sent before super.startServer, so observers hear about the start before it
    // happens.
    notifyEvent(0, "CWebSocketServer.BeforeStartServer.HTTPSServer", eventTarget);
    super.startServer();
  }

  @Override
  public final void stop() {
    // As with start, the notice comes before super.stop runs.
    notifyEvent(0, "CWebSocketServer.BeforeStopServer.HTTPSServer", eventTarget);
    super.stop();
  }

  @Override
  public final TElSimpleSSLServer createServer() {
    server2 = new TElSimpleHTTPSServer();
    // The same instance is kept in server2, which the send methods and registerEvents use.
    server2.setAllowWebSockets(true);
    return server2;
  }

  @Override
  public final void tsbSimpleHTTPSServerAuthAttemptEventCallback(
    DestructibleObject sender,
    long connectionId, String username,
    String password, String authType,
    String dN, String hostname,
    TSBBoolean result) {
    boolean[] accept = new boolean[] {
      result.value
    };
    final ConnectionEventListener listener1 = this.listener;
    if (listener1 != null) {
      (listener1 instanceof WebSocketServerEvents ?
        (WebSocketServerEvents) listener1:null).fireAuthAttempt(connectionId, username, password, authType, dN, hostname, accept);
    }
    result.value = ValueUtils.unboxFlag(accept);
  }

  @Override
  public final void tsbSimpleHTTPSServerRequestEventCallback(
    DestructibleObject sender,
    long connectionId, TElHTTPServerRequestParams request,
    TElHTTPServerResponseParams response,
    TSBBoolean result) {
    // Only GET requests reach fireGetRequest. Any other method gets status 405 and is marked as
    // handled. With no listener, neither happens and result keeps its value.
    boolean[] handled = new boolean[]{ result.value };
    if (this.listener != null) {
      if (request.getMethod() == TSBHTTPMethod.hmGet)
        (this.listener instanceof WebSocketServerEvents ?
          (WebSocketServerEvents) this.listener:null).fireGetRequest(connectionId, request.getURL(), handled);
      else {
        response.setStatusCode(405);
        handled = new boolean[]{ true };
      }
    }
    result.value = ValueUtils.unboxFlag(handled);
  }

  /**
   * Each frame part is passed on at once with its isFinal flag. Nothing is buffered here.
   */
  @Override
  public final void tsbSimpleHTTPSWSBinaryDataEventCallback(
    DestructibleObject sender,
    long connectionId, byte[] data,
    boolean isFinal) {
    final ConnectionEventListener listener1 = this.listener;
    if (listener1 != null)
      (listener1 instanceof WebSocketServerEvents ?
        (WebSocketServerEvents) listener1:null).fireBinaryData(connectionId, data, isFinal);
  }

  @Override
  public final void tsbSimpleHTTPSWSCloseConnectionEventCallback(
    DestructibleObject sender,
    long connectionId, boolean wasClean,
    int closeCode) {
    ConnectionEventListener listener1 = this.listener;
    if (listener1 != null) {
      // For example, connection 17 yields "ConnectionId=17" for the "Close" notice, which is sent
      // before fireWebSocketDisconnect.
      String key = Long.toString(connectionId);
      String value = "ConnectionId=";
      if (key != null)
        value = "ConnectionId=" + key;
      listener1.fireNotification("Close", value);
      (this.listener instanceof WebSocketServerEvents ? (WebSocketServerEvents) this.listener:null).fireWebSocketDisconnect(connectionId);
    }
  }

  @Override
  public final void tsbSimpleHTTPSWSOpenConnectionEventCallback(
    DestructibleObject sender,
    long connectionId, TElWebSocketServer server1) {
    ConnectionEventListener listener1 = this.listener;
    if (listener1 != null) {
      // Builds "ConnectionId=17;QueryString=a=1;Key=k;SubProtocol=chat;Extensions=" for query
      // "a=1", key "k", subprotocol "chat" and empty extensions. A null peer value leaves its
      // label with nothing after it.
      String key = Long.toString(connectionId);
      String value = "ConnectionId=";
      if (key != null)
        value = "ConnectionId=" + key;
      String key2 = ";QueryString=";
      if (value != null)
        key2 = value.concat(";QueryString=");
      String value2 = server1.getPeerQueryString();
      if (key2 == null)
        key2 = value2;
      else if (value2 != null)
        key2 = key2.concat(value2);
      String key3 = ";Key=";
      if (key2 != null)
        key3 = key2.concat(";Key=");
      String value3 = server1.getPeerKeyStr();
      if (key3 == null)
        key3 = value3;
      else if (value3 != null)
        key3 = key3.concat(value3);
      String key4 = ";SubProtocol=";
      if (key3 != null)
        key4 = key3.concat(";SubProtocol=");
      String value4 = server1.getPeerSubProtocolStr();
      if (key4 == null)
        key4 = value4;
      else if (value4 != null)
        key4 = key4.concat(value4);
      String key5 = ";Extensions=";
      if (key4 != null)
        key5 = key4.concat(";Extensions=");
      String value5 = server1.getPeerExtensionsStr();
      if (key5 == null)
        key5 = value5;
      else if (value5 != null)
        key5 = key5.concat(value5);
      // The generic "Open" notice goes first. fireWebSocketConnect then gets the raw peer values,
      // which are read from server1 again.
      listener1.fireNotification("Open", key5);
      (this.listener instanceof WebSocketServerEvents ? (WebSocketServerEvents) this.listener:null)
        .fireWebSocketConnect(connectionId, server1.getPeerQueryString(), server1.getPeerKeyStr(), server1.getPeerSubProtocolStr(), server1.getPeerExtensionsStr());
    }
  }

  @Override
  public final void tsbSimpleHTTPSWSPongEventCallback(
    DestructibleObject sender,
    long connectionId) {
    // Pongs are only passed on; this class does not track timing or missed pings.
    final ConnectionEventListener listener1 = this.listener;
    if (listener1 != null)
      (listener1 instanceof WebSocketServerEvents ? (WebSocketServerEvents) listener1 : null).fireKeepAliveResponse(connectionId);
  }

  @Override
  public final void tsbSimpleHTTPSWSTextDataEventCallback(
    DestructibleObject sender,
    long connectionId, String text,
    boolean isFinal) {
    // Text parts are passed on as they arrive, with their isFinal flag.
    final ConnectionEventListener listener1 = this.listener;
    if (listener1 != null)
      (listener1 instanceof WebSocketServerEvents ? (WebSocketServerEvents) listener1 : null).fireTextData(connectionId, text, isFinal);
  }
}
