/*
 * Carries only the host name to the TLSShutdown callback.
 */
package obnorix;

import java.util.EventObject;

public class SOAPVerifierTLSShutdownEvent extends EventObject
{
  public SOAPVerifierTLSShutdownEvent(Object source)
  {
    super(source);
  }

  public String host = null;
}
