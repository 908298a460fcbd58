/*
 * A read-only string attribute named "Unique Identifier" that counts as set only when the base
 * check passes and the value is non-null and non-empty.
 */
package obnorix.KMIP;

public class TElKMIPUniqueIdentifierAttribute extends TElKMIPStringAttribute {

  public TElKMIPUniqueIdentifierAttribute(String value) {
    super();
    FValue = value;
    FName = "Unique Identifier";
    FReadOnly = true;
  }

  public TElKMIPUniqueIdentifierAttribute() {
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public boolean isSet() {
    return super.isSet() && FValue != null && FValue.length() != 0;
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
