package obnorix;

import java.util.EventObject;

/**
 * Carries the same host and port fields as the started event; port defaults to 0.
 */
public class SFTPServerListeningStoppedEvent extends EventObject {


  /**
   * The address on which the component has been listening for connections.
   */
  public String host = null;


  /**
   * The port on which the component has been listening for connections.
   */
  public int port = 0;


  public SFTPServerListeningStoppedEvent(Object source) {
    super(source);
  }

}
