package obnorix;

import java.util.EventObject;

/**
 * Reports an error on one connection. Fields start at zero, false and null until the sender fills
 * them in.
 */
public class TSPServerErrorEvent extends EventObject {
  /**
   * ConnectionID identifies the connection.
   */
  public long connectionID = 0;
  /**
   * ErrorCode is the error code.
   */
  public int errorCode = 0;
  /**
   * Fatal determines whether the error is fatal or not.
   */
  public boolean fatal = false;
  /**
   * Remote determines whether the error was generated on the remote host.
   */
  public boolean remote = false;
  /**
   * Description is the error description.
   */
  public String description = null;

  public TSPServerErrorEvent( Object _source ) { super( _source ); }
}
