package obnorix;

import java.util.EventObject;

/**
 * Code and text travel together; errorCode starts at 0 and description starts null.
 */
public class SSHClientErrorEvent extends EventObject
{
  public SSHClientErrorEvent(Object source)
  {
    super(source);
  }

  /**
   * Error code.
   * <p>
   * This property contains the error code passed with this event.
   */
  public int errorCode = 0;

  /**
   * Error description.
   * <p>
   * This property holds the description of the error passed with this event.
   */
  public String description = null;
}
