package obnorix;

import java.util.EventObject;

/**
 * There is no operationStatus or action field, so a handler has nothing to write back.
 */
public class SFTPServerServerForwardingCancelEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  /**
   * The address of the opened local network interface to be closed.
   */
  public String localHost = null;


  /**
   * The port number of the opened local network interface to be closed.
   */
  public int localPort = 0;


  public SFTPServerServerForwardingCancelEvent(Object source) {
    super(source);
  }

}
