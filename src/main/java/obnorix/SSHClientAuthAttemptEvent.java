package obnorix;

import java.util.EventObject;

/**
 * Carries only the authentication type, as an int that starts at 0.
 */
public class SSHClientAuthAttemptEvent extends EventObject
{
  public SSHClientAuthAttemptEvent(Object source)
  {
    super(source);
  }

  /**
   * This property specified the type of authentication that will be attempted.
   */
  public int authType = 0;
}
