/*
 * Base class for a CMS property that holds a raw byte value and three flags: included, signed and
 * recalculate-value, the last one true by default. In this class getObjectID and getValue return
 * empty arrays, while getRawValue returns the stored bytes.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElCMSProperty extends DestructibleObject {
  protected boolean FIncluded = false;
  protected boolean FSigned = false;
  protected boolean FRecalculateValue = true;
  protected byte[] FValue;

  @Override
  public void Destroy() {
    byte[][] aValue;

    aValue = new byte[1][];
    ArrayHelper.initArrays(aValue, 0);
    aValue[0] = FValue;
    SBUtils.releaseArray(aValue);
    FValue = aValue[0];
    super.Destroy();
  }

  public boolean getIncluded() {
    return FIncluded;
  }

  public byte[] getObjectID() {
    return SBUtils.emptyArray();
  }

  public byte[] getRawValue() {
    // Returns the stored array itself, so a caller who modifies it changes this property's value.
    return FValue;
  }

  public boolean getRecalculateValue() {
    return FRecalculateValue;
  }

  public boolean getSigned() {
    return FSigned;
  }

  public byte[] getValue() {
    return SBUtils.emptyArray();
  }

  public void setIncluded(boolean value) {
    FIncluded = value;
  }

  public void setRecalculateValue(boolean value) {
    FRecalculateValue = value;
  }

  public void setSigned(boolean value) {
    FSigned = value;
  }

  public void setValue(byte[] value) {
    // Stores a clone, so later changes to the caller's array do not alter FValue.
    FValue = SBBufferUtils.cloneArray(value);
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
