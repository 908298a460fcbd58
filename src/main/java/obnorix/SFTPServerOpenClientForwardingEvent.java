package obnorix;

import java.util.EventObject;

/**
 * Only plain data: both endpoints start as null hosts and port 0 until assigned, and ports are
 * plain ints with no range check.
 */
public class SFTPServerOpenClientForwardingEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  /**
   * The destination host name or address in last established connection.
   */
  public String destHost = null;


  /**
   * The destination port number in a last established connection.
   */
  public int destPort = 0;


  /**
   * The source address of a last established connection.
   */
  public String srcHost = null;


  /**
   * The source port number of a last established connection.
   */
  public int srcPort = 0;


  public SFTPServerOpenClientForwardingEvent(Object source) {
    super(source);
  }

}
