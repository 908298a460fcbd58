package obnorix;

import java.util.EventObject;

/**
 * Single int payload; 0 is only the initializer value.
 */
public class SSHClientAuthFailedEvent extends EventObject
{
  public SSHClientAuthFailedEvent(Object source)
  {
    super(source);
  }

  /**
   * Authentication type that the server prefers.
   * <p>
   * This output property specifies the type of authentication that the server prefers.
   */
  public int authenticationType = 0;
}
