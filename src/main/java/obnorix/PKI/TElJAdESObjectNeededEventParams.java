package obnorix.PKI;

import app.crypto.support.DestructibleObject;

/**
 * Plain holder with a public byte buffer Data and a flag b64, which start as null and false.
 */
public class TElJAdESObjectNeededEventParams extends DestructibleObject {
  public byte[] Data;

  public boolean b64;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {}

  public TElJAdESObjectNeededEventParams() {}
}
