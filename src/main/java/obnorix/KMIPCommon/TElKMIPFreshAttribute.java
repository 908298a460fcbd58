/*
 * A read-only boolean attribute named "Fresh"; the value constructor runs the default one first,
 * so the name and flag are set before the value.
 */
package obnorix.KMIPCommon;

public class TElKMIPFreshAttribute extends TElKMIPBooleanAttribute {
  public TElKMIPFreshAttribute() {
    clear();
    FName = "Fresh";
    FReadOnly = true;
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public TElKMIPFreshAttribute(boolean value) {
    this();
    setValue(value);
  }

  public static void fpc_init_typed_consts_helper() {

  }

}
