/*
 * Carries host and hint strings for a TLS pre-shared key, both initially null.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientTLSPSKEvent extends EventObject {

  public FTPClientTLSPSKEvent(Object source) {
    super(source);
  }

  public String host = null;

  public String hint = null;

}
