package obnorix;

import java.util.EventObject;

/**
 * The field here is named connectionId, not connectionID as in the other events. Accept starts
 * false and decides whether the timestamp goes into the response.
 */
public class TSPServerTimestampRequestEvent extends EventObject {
  /**
   * ConnectionID is the unique ID of the connection.
   */
  public long connectionId = 0;
  /**
   * HashAlgorithm is the algorithm used to compute the message imprint.
   */
  public String hashAlgorithm = null;
  /**
   * MessageImprint contains the message imprint.
   */
  public byte[] messageImprint = null;
  /**
   * Time is the certified timestamp.
   */
  public String time = null;
  /**
   * Accept determines whether the timestamp is to be accepted into the response.
   */
  public boolean accept = false;

  public TSPServerTimestampRequestEvent( Object _source ) { super( _source ); }
}
