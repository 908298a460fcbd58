package obnorix;

import java.util.EventObject;

/**
 * cookieText holds the unprocessed server text and starts null.
 */
public class SOAPClientCookieEvent extends EventObject {
  /**
   * The unprocessed cookie text received from the server.
   */
  public String cookieText = null;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SOAPClientCookieEvent(Object source) {
    super(source);
  }
}
