/*
 * Marks TLS establishment for one connection, identified only by its numeric id.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerTLSEstablishedEvent extends EventObject {

  public long connectionID = 0;

  public SAMLIdPServerTLSEstablishedEvent(Object source) {
    super(source);

  }

}
