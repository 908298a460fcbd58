/*
 * Gives TLSCertValidate the server's host name and IP address; accept starts false unless a
 * handler sets it.
 */
package obnorix;

import java.util.EventObject;

public class SOAPVerifierTLSCertValidateEvent extends EventObject
{
  public SOAPVerifierTLSCertValidateEvent(Object source)
  {
    super(source);
  }

  public String serverHost = null;

  public String serverIP = null;

  public boolean accept = false;
}
