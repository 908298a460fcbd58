package obnorix;

import java.util.EventObject;

/**
 * Same endpoint fields as the open-server-forwarding event, but with no status to set; it only
 * reports the failure.
 */
public class SFTPServerServerForwardingOpenFailedEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  /**
   * The address of the local network interface.
   */
  public String localHost = null;


  /**
   * The port number of the local network interface.
   */
  public int localPort = 0;


  /**
   * The source address of the failed connection.
   */
  public String srcHost = null;


  /**
   * The source port number of the failed connection.
   */
  public int srcPort = 0;


  public SFTPServerServerForwardingOpenFailedEvent(Object source) {
    super(source);
  }

}
