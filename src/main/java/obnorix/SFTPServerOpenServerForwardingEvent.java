package obnorix;

import java.util.EventObject;

/**
 * Nothing here validates ports, so any int can be stored, including negatives or values above
 * 65535.
 */
public class SFTPServerOpenServerForwardingEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  /**
   * The address of the local network interface to be opened.
   */
  public String localHost = null;


  /**
   * The port number of the local network interface to be opened.
   */
  public int localPort = 0;


  /**
   * The source address in the last accepted connection.
   */
  public String srcHost = null;


  /**
   * The source port number in the last accepted connection.
   */
  public int srcPort = 0;


  public SFTPServerOpenServerForwardingEvent(Object source) {
    super(source);
  }

}
