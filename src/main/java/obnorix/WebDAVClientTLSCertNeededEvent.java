/*
 * Holds the host and a string of CA names, both null by default.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVClientTLSCertNeededEvent extends EventObject {

  public String host = null;

  public String CANames = null;

  public WebDAVClientTLSCertNeededEvent(Object source) {
    super(source);
  }
}
