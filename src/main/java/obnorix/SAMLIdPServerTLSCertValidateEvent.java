/*
 * Carries a connection id and an accept flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerTLSCertValidateEvent extends EventObject {

  public long connectionID = 0;
  public boolean accept = false;

  public SAMLIdPServerTLSCertValidateEvent(Object source) {
    super(source);

  }

}
