package obnorix;

import java.util.EventObject;

/**
 * closeReason is an int code; 0 is only its default.
 */
public class SSHClientDisconnectEvent extends EventObject
{
  public SSHClientDisconnectEvent(Object source)
  {
    super(source);
  }

  /**
   * Reason for closing the connection.
   */
  public int closeReason = 0;
}
