/*
 * Hands TLSHandshake the host name; a handler may set abort, which defaults to false.
 */
package obnorix;

import java.util.EventObject;

public class SOAPVerifierTLSHandshakeEvent extends EventObject
{
  public SOAPVerifierTLSHandshakeEvent(Object source)
  {
    super(source);
  }

  public String host = null;

  public boolean abort = false;
}
