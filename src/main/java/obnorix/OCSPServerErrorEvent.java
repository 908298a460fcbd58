package obnorix;

import java.util.EventObject;

/**
 * This field is spelled connectionId, unlike connectionID in most server events. fatal marks
 * errors that cannot be recovered from.
 */
public class OCSPServerErrorEvent extends EventObject 
{

  /**
   * The identifier of the connection that triggered this event.
   */
  public long connectionId = 0;
  /**
   * The error code.
   */
  public int errorCode = 0;
  /**
   * A Boolean value that indicates whether the error is fatal and cannot be recovered from.
   */
  public boolean fatal = false;
  /**
   * A Boolean value that indicates whether the error was triggered by a remote side (in which case it is an infoemration message), or a client code (error).
   */
  public boolean remote = false;
  /**
   * A description of the error.
   */
  public String description = null;

  public OCSPServerErrorEvent(Object source) {
    super(source);
  }

}
