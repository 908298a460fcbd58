/*
 * Carries the host of a TLS shutdown, null until set.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientTLSShutdownEvent extends EventObject {

  public FTPClientTLSShutdownEvent(Object source) {
    super(source);
  }

  public String host = null;

}
