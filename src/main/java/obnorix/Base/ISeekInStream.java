/*
 * Pairs a Read and a Seek callback in public fields; both are null until assigned.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class ISeekInStream extends DestructibleObject {

  public TRead Read;
  public TSeek Seek;

  // Static initializers

  static {
    fpc_init_typed_consts_helper();

  }

  // Initializes typed constants

  public static void fpc_init_typed_consts_helper() {
  }

}
