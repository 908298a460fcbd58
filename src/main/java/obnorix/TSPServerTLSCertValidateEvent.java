package obnorix;

import java.util.EventObject;

/**
 * Accept starts false. A handler must set it to true to mark the certificate as valid.
 */
public class TSPServerTLSCertValidateEvent extends EventObject {
  /**
   * ConnectionID identifies the connection.
   */
  public long connectionID = 0;
  /**
   * Accept indicates whether the certificate is valid or not.
   */
  public boolean accept = false;

  public TSPServerTLSCertValidateEvent( Object _source ) { super( _source ); }
}
