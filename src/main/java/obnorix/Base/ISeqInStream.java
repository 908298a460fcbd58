/*
 * Wraps one public Read callback field, which is null until assigned; there is no other state.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class ISeqInStream extends DestructibleObject {

  public TRead Read;

  // Static initializers

  static {
    fpc_init_typed_consts_helper();

  }

  // Initializes typed constants

  public static void fpc_init_typed_consts_helper() {
  }

}
