/*
 * Wraps a single public byte array, Value, which is null until assigned.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

public class TElKMIPBuiltInByteArrayEventParams extends DestructibleObject {
  
    public byte[] Value;
    
    static {
      fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() { }
}
