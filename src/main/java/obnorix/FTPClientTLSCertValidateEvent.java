/*
 * Gives serverHost and serverIP for TLS certificate validation, with an accept flag that starts
 * false.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientTLSCertValidateEvent extends EventObject {

  public FTPClientTLSCertValidateEvent(Object source) {
    super(source);
  }

  public String serverHost = null;

  public String serverIP = null;

  public boolean accept = false;

}
