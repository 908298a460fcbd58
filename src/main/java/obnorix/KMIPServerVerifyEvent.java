/*
 * Holds a verify event's object ID, hash algorithm, data and signature bytes, input-is-hash flag,
 * init and final flags, correlation value, an int validation result and operation status. Booleans
 * start false, numbers zero, references null.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerVerifyEvent extends EventObject {
  public long connectionId;
  public String objectId;
  public String hashAlgorithm;
  public boolean inputIsHash;
  public byte[] data;
  public byte[] signatureData;
  public boolean initIndicator;
  public boolean finalIndicator;
  public int validationResult;
  public String correlationValue;
  public int operationStatus;

  public KMIPServerVerifyEvent(Object source) {
    super(source);
    connectionId = 0L;
    objectId = null;
    hashAlgorithm = null;
    inputIsHash = false;
    data = null;
    signatureData = null;
    initIndicator = false;
    finalIndicator = false;
    validationResult = 0;
    correlationValue = null;
    operationStatus = 0;
  }
}
