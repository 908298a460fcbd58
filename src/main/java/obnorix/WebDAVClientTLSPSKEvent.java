/*
 * Carries the host and the pre-shared key hint, both null until set.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVClientTLSPSKEvent extends EventObject {

  public String host = null;

  public String hint = null;

  public WebDAVClientTLSPSKEvent(Object source) {
    super(source);
  }
}
