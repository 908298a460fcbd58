/*
 * Identifies a resource close by connection, session and a handle string; all start null or zero.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerResourceCloseEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String handle = null;

  public SAMLIdPServerResourceCloseEvent(Object source) {
    super(source);

  }

}
