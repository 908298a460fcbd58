/*
 * Wraps one public Write callback field, null until assigned, with no other state or methods.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class ISeqOutStream extends DestructibleObject {

  public TWrite Write;

  // Static initializers

  static {
    fpc_init_typed_consts_helper();

  }

  // Initializes typed constants

  public static void fpc_init_typed_consts_helper() {
  }

}
