/*
 * Carries host and CANames strings for a TLS certificate request, both starting null.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientTLSCertNeededEvent extends EventObject {

  public FTPClientTLSCertNeededEvent(Object source) {
    super(source);
  }

  public String host = null;

  public String CANames = null;

}
