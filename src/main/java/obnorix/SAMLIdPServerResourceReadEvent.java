/*
 * Describes a read on a resource handle, with integer size and operationStatus fields that stay
 * zero until assigned.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerResourceReadEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String handle = null;
  public int size = 0;
  public int operationStatus = 0;

  public SAMLIdPServerResourceReadEvent(Object source) {
    super(source);

  }

}
