/*
 * Holds one public Progress callback field, which stays null until some other code assigns it.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class ICompressProgress extends DestructibleObject {
  public TProgress Progress; 

  // Static initializers

  static {
    fpc_init_typed_consts_helper();

  }

  // Initializes typed constants

  public static void fpc_init_typed_consts_helper() {
  }

}
