package obnorix;

import java.util.EventObject;

/**
 * accept starts as false, so a handler must set it to true to accept the server certificate.
 */
public class OCSPManagerTLSCertValidateEvent extends EventObject 
{

  /**
   * The name of the server connected to.
   */
  public String serverHost = null;
  /**
   * The server IP address.
   */
  public String serverIP = null;
  /**
   * This parameter lets you accept the server certificate.
   */
  public boolean accept = false;

  public OCSPManagerTLSCertValidateEvent(Object source) {
    super(source);
  }

}
