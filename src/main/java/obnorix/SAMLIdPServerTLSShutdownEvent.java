/*
 * Marks TLS shutdown for one connection, identified only by numeric id.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerTLSShutdownEvent extends EventObject {

  public long connectionID = 0;

  public SAMLIdPServerTLSShutdownEvent(Object source) {
    super(source);

  }

}
