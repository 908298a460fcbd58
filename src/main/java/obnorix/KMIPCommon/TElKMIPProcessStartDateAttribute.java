/*
 * Defines the read-only Process Start Date attribute: the constructor sets its name and read-only
 * flag, and isSupportedObject accepts only object types 2 and 5.
 */
package obnorix.KMIPCommon;

import java.util.Date;

/** Process Start Date attribute. */
public class TElKMIPProcessStartDateAttribute extends TElKMIPDateTimeAttribute {
  static {
    fpc_init_typed_consts_helper();
  }

  public TElKMIPProcessStartDateAttribute() {
    super();
    this.FName = "Process Start Date";
    this.FReadOnly = true;
  }

  /**
   * Chains to the no-argument constructor so the name and read-only flag are in place before the
   * value is set.
   */
  public TElKMIPProcessStartDateAttribute(Date value) {
    this();
    this.setValue(value);
  }

  public static void fpc_init_typed_consts_helper() {}

  @Override
  public boolean isSupportedObject(int objectType) {
    return (objectType == 2 || objectType == 5);
  }
}
