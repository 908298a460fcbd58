/*
 * Holds a verify-hash event's object ID, hash algorithm, data and hash bytes, init and final
 * flags, correlation value, isValid result and operation status; booleans start false, the rest
 * zero or null.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerVerifyHashEvent extends EventObject {
  public long connectionId;
  public String objectId;
  public String hashAlgorithm;
  public byte[] data;
  public byte[] hash;
  public boolean initIndicator;
  public boolean finalIndicator;
  public boolean isValid;
  public String correlationValue;
  public int operationStatus;

  public KMIPServerVerifyHashEvent(Object source) {
    super(source);
    connectionId = 0L;
    objectId = null;
    hashAlgorithm = null;
    data = null;
    hash = null;
    initIndicator = false;
    finalIndicator = false;
    isValid = false;
    correlationValue = null;
    operationStatus = 0;
  }
}
