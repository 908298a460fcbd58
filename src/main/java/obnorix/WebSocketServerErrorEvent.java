package obnorix;

import java.util.EventObject;

/**
 * fatal and remote start false and are set for each error. The code is an int and the connection
 * ID a long.
 */
public class WebSocketServerErrorEvent extends EventObject {
  /**
   * The ID of the connection which has caused the error.
   */
  public long connectionID = 0;

  /**
   * Error code.
   */
  public int errorCode = 0;

  /**
   * If true, the error is fatal: connection usually terminates after this event.
   */
  public boolean fatal = false;

  /**
   * If True, the error has been encountered at the remote side.
   */
  public boolean remote = false;

  /**
   * Textual description of the error.
   */
  public String description = null;

  public WebSocketServerErrorEvent(Object source) {
    super(source);
  }
}
