/*
 * Names the host whose TLS connection is being shut down.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVClientTLSShutdownEvent extends EventObject {

  public String host = null;

  public WebDAVClientTLSShutdownEvent(Object source) {
    super(source);
  }
}
