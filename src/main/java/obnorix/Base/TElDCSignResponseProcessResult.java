/*
 * Holds three public byte arrays for source, signature and additional data, with no behaviour;
 * each stays null until a caller assigns it.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElDCSignResponseProcessResult extends DestructibleObject {

  public byte[] /* of byte */ Source;
  public byte[] /* of byte */ Signature;
  public byte[] /* of byte */ AdditionalData;

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }


}
