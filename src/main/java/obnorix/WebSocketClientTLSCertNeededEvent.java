package obnorix;

import java.util.EventObject;

/**
 * CANames holds all of the server's hints as one string and stays null until filled.
 */
public class WebSocketClientTLSCertNeededEvent extends EventObject {
  /**
   * The hostname the client has connected to.
   */
  public String host = null;

  /**
   * The list of Certificate Authority hints supplied by the server.
   */
  public String CANames = null;

  public WebSocketClientTLSCertNeededEvent(Object source) {
    super(source);
  }
}
