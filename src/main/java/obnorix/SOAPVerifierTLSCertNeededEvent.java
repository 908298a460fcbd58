/*
 * Passes the host and a single string of CA names to TLSCertNeeded.
 */
package obnorix;

import java.util.EventObject;

public class SOAPVerifierTLSCertNeededEvent extends EventObject
{
  public SOAPVerifierTLSCertNeededEvent(Object source)
  {
    super(source);
  }

  public String host = null;

  public String CANames = null;
}
