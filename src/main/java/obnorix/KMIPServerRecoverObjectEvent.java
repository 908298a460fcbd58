/*
 * Holds connection ID, object ID and operation status for a recover-object event; fields start
 * zero or null.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerRecoverObjectEvent extends EventObject {
  public long connectionId;
  public String objectId;
  public int operationStatus;

  public KMIPServerRecoverObjectEvent(Object source) {
    super(source);
    connectionId = 0L;
    objectId = null;
    operationStatus = 0;
  }
}
