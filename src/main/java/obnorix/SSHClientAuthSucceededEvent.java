/*
 * Carries no data beyond its source, so receiving it is the whole signal.
 */
package obnorix;

import java.util.EventObject;

public class SSHClientAuthSucceededEvent extends EventObject
{
  public SSHClientAuthSucceededEvent(Object source)
  {
    super(source);
  }
}
