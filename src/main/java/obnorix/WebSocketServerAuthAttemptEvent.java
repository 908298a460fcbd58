package obnorix;

import java.util.EventObject;

/**
 * allow starts false, so a handler that does nothing denies the client. connectionID ties this
 * attempt to the later events for the same connection.
 */
public class WebSocketServerAuthAttemptEvent extends EventObject {
  /**
   * ID of the connection.
   */
  public long connectionID = 0;

  /**
   * The HTTP method of the incoming request.
   */
  public String HTTPMethod = null;

  /**
   * Request URI.
   */
  public String URI = null;

  /**
   * Authentication method.
   */
  public String authMethod = null;

  /**
   * Username sent by the client.
   */
  public String username = null;

  /**
   * Password sent by the client.
   */
  public String password = null;

  /**
   * Tells the component whether to authorize the client and create a connection.
   */
  public boolean allow = false;

  public WebSocketServerAuthAttemptEvent(Object source) {
    super(source);
  }
}
