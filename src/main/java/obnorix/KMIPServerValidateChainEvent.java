/*
 * Holds a connection ID, object IDs in one string, a validity code and operation status, starting
 * zero or null.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerValidateChainEvent extends EventObject {
  public long connectionId;
  public String objectIds;
  public int validity;
  public int operationStatus;

  public KMIPServerValidateChainEvent(Object source) {
    super(source);
    connectionId = 0L;
    objectIds = null;
    validity = 0;
    operationStatus = 0;
  }
}
