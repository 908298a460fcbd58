/*
 * Holds a revoke-object event's connection ID, object ID, reason code and message, and operation
 * status; numbers start at zero, strings at null.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerRevokeObjectEvent extends EventObject {
  public long connectionId;
  public String objectId;
  public int reasonCode;
  public String reasonMessage;
  public int operationStatus;

  public KMIPServerRevokeObjectEvent(Object source) {
    super(source);
    connectionId = 0L;
    objectId = null;
    reasonCode = 0;
    reasonMessage = null;
    operationStatus = 0;
  }
}
