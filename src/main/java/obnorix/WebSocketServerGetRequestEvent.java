package obnorix;

import java.util.EventObject;

/**
 * handled starts false. A handler sets it to true once it has answered the request itself.
 */
public class WebSocketServerGetRequestEvent extends EventObject {
  /**
   * The ID of the connection which has sent the request.
   */
  public long connectionID = 0;

  /**
   * HTTP request URI.
   */
  public String URI = null;

  /**
   * Setting this parameter to true indicates that the request has been handled.
   */
  public boolean handled = false;

  public WebSocketServerGetRequestEvent(Object source) {
    super(source);
  }
}
