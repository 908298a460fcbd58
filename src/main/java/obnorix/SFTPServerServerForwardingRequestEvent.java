package obnorix;

import java.util.EventObject;

/**
 * action defaults to 0, so a handler that leaves it untouched passes 0 back as its decision.
 */
public class SFTPServerServerForwardingRequestEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  /**
   * The address of the local interface to listen on.
   */
  public String localHost = null;


  /**
   * The port number to bind to.
   */
  public int localPort = 0;


  /**
   * Instructs the library how to handle the incoming forwarding request.
   */
  public int action = 0;


  public SFTPServerServerForwardingRequestEvent(Object source) {
    super(source);
  }

}
