package obnorix;

import java.util.EventObject;

/**
 * accept starts as false. Set it to true to accept the client certificate.
 */
public class OCSPServerTLSCertValidateEvent extends EventObject 
{

  /**
   * The identifier of the connection that triggered this event.
   */
  public long connectionID = 0;
  /**
   * This parameter lets you accept the client certificate.
   */
  public boolean accept = false;

  public OCSPServerTLSCertValidateEvent(Object source) {
    super(source);
  }

}
