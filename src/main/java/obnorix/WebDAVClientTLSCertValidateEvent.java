/*
 * Carries the server host and IP, with an accept flag that defaults to false.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVClientTLSCertValidateEvent extends EventObject {

  public String serverHost = null;

  public String serverIP = null;

  public boolean accept = false;

  public WebDAVClientTLSCertValidateEvent(Object source) {
    super(source);
  }
}
