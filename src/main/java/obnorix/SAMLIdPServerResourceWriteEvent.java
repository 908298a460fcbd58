/*
 * Describes a write on a resource handle with an operationStatus starting at zero; unlike the read
 * event it has no size field.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerResourceWriteEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String handle = null;
  public int operationStatus = 0;

  public SAMLIdPServerResourceWriteEvent(Object source) {
    super(source);

  }

}
