package obnorix;

import java.util.EventObject;

/**
 * skip starts false; only a handler assignment sets it true.
 */
public class SSHClientPrivateKeyNeededEvent extends EventObject
{
  public SSHClientPrivateKeyNeededEvent(Object source)
  {
    super(source);
  }

  /**
   * Set to True to have the component skip public-key authentication.
   */
  public boolean skip = false;
}
