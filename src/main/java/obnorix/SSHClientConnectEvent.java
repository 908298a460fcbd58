/*
 * Payload-free event passed to connect; only the source object is available.
 */
package obnorix;

import java.util.EventObject;

public class SSHClientConnectEvent extends EventObject
{
  public SSHClientConnectEvent(Object source)
  {
    super(source);
  }
}
