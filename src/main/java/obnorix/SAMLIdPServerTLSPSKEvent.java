/*
 * Holds TLS pre-shared-key details for a connection: identity, key and cipher suite strings, all
 * null initially.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerTLSPSKEvent extends EventObject {

  public long connectionID = 0;
  public String identity = null;
  public String PSK = null;
  public String ciphersuite = null;

  public SAMLIdPServerTLSPSKEvent(Object source) {
    super(source);

  }

}
