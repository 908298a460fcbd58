/*
 * Carries a byte buffer and an integer operation status as public mutable fields, with no
 * behaviour of its own.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

public class TElKMIPSimpleServerRNGRetrieveEventParams extends DestructibleObject {
  public byte[] Data;
  public int OperationStatus;
  public static  void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
