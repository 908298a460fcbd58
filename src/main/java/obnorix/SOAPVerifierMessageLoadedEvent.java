/*
 * Event object for messageLoaded; a handler may set cancel, which starts false.
 */
package obnorix;

import java.util.EventObject;

public class SOAPVerifierMessageLoadedEvent extends EventObject
{
  public SOAPVerifierMessageLoadedEvent(Object source)
  {
    super(source);
  }

  public boolean cancel = false;
}
