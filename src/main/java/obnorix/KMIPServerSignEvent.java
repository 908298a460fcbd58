/*
 * Holds a sign event's object ID, algorithm and hash algorithm names, data bytes, input-is-hash
 * flag, init and final flags, correlation value and operation status. Booleans start false,
 * numbers zero, references null.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerSignEvent extends EventObject {
  public long connectionId;
  public String objectId;
  public String algorithm;
  public String hashAlgorithm;
  public boolean inputIsHash;
  public byte[] data;
  public boolean initIndicator;
  public boolean finalIndicator;
  public String correlationValue;
  public int operationStatus;

  public KMIPServerSignEvent(Object source) {
    super(source);
    connectionId = 0L;
    objectId = null;
    algorithm = null;
    hashAlgorithm = null;
    inputIsHash = false;
    data = null;
    initIndicator = false;
    finalIndicator = false;
    correlationValue = null;
    operationStatus = 0;
  }
}
