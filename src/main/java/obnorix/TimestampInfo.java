/*
 * Presents a TimestampDetails object through read-only getters. Most getters return one field as
 * stored. getEntityLabel joins two fields, and getTime formats the stored time as a string. clone
 * gives the new wrapper its own details object, built with createNew and assign. The svt and cvt
 * constants are plain int codes declared alongside.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.CodecUtils;
import app.signing.TimestampDetails;
import app.signing.ValueUtils;

/**
 * Wraps an internal TimestampDetails. Every getter reads its fields directly, so the byte arrays
 * returned here are the wrapped object's own arrays, not copies.
 */
public class TimestampInfo implements Cloneable {

public static final int svtValid = 0;
public static final int svtUnknown = 1;
public static final int svtCorrupted = 2;
public static final int svtSignerNotFound = 3;
public static final int svtFailure = 4;
public static final int svtReferenceCorrupted = 5;

public static final int cvtValid = 0;
public static final int cvtValidButUntrusted = 1;
public static final int cvtInvalid = 2;
public static final int cvtCantBeEstablished = 3;

  /**
   * Every getter dereferences this field. A wrapper built with a null argument therefore throws
   * NullPointerException from any getter and from clone.
   */
  private TimestampDetails timestamp = null;
  
  public TimestampInfo() {
    timestamp = new TimestampDetails();
  }

  public TimestampInfo(TimestampDetails timestamp) {
    // The wrapper stores the reference as given. Changes made through the wrapper and through the
    // caller's object affect the same details.
    this.timestamp = timestamp; 
  }

  public TimestampDetails getTimestamp() { return this.timestamp; }
  
  @Override
  public Object clone() {
    // createNew returns an empty state of the same kind, and assign fills it from the current
    // details. The new wrapper's details object is therefore separate from this one, and the cast
    // relies on createNew returning a TimestampDetails.
    CloneableState copy = timestamp.createNew();
    copy.assign(timestamp);
    return new TimestampInfo((TimestampDetails) copy);
  }

public long getAccuracy() {
  return timestamp.accuracy;
}

public byte[] getBytes() {
  return timestamp.bytes;
}

public int getCertificateIndex() {
  return timestamp.certificateIndex;
}

public int getChainValidationDetails() {
  return timestamp.chainValidationDetails;
}

public int getChainValidationResult() {
  return timestamp.chainValidationResult;
}

public boolean getContainsLongTermInfo() {
  return timestamp.containsLongTermInfo;
}

public String getEntityLabel() {
  
  // The result comes from CodecUtils.joinWithColon applied to parentEntity and then entityName, in
  // that order.
  return CodecUtils.joinWithColon(timestamp.parentEntity, timestamp.entityName);
  
}

public String getHashAlgorithm() {
  return timestamp.hashAlgorithm;
}

public String getParentEntity() {
  return timestamp.parentEntity;
}

public byte[] getSerialNumber() {
  return timestamp.serialNumber;
}

public String getTSAName() {
  return timestamp.tsaName;
}

public String getTime() {
  // The raw time field is passed through ValueUtils.formatDateTime, so callers always get a
  // formatted string and never the stored value.
  return ValueUtils.formatDateTime(timestamp.time);
}

public int getTimestampType() {
  return timestamp.timestampType;
}

public String getValidationLog() {
  return timestamp.validationLog;
}

public int getValidationResult() {
  return timestamp.validationResult;
}


}
