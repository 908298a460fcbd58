package obnorix;

import java.util.EventObject;

/**
 * The only payload is the command text, null until the sender assigns it.
 */
public class SSHClientCommandStartEvent extends EventObject
{
  public SSHClientCommandStartEvent(Object source)
  {
    super(source);
  }

  /**
   * Contains the command submitted to the server for execution.
   * <p>
   * This property contains the text of the command that has been sent to the server for execution.
   */
  public String command = null;
}
