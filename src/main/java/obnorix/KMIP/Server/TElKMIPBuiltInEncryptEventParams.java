/*
 * Carries one encrypt result: correlation value, encrypted bytes, IV/counter/nonce bytes and an
 * int status; arrays start null, status 0.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

public class TElKMIPBuiltInEncryptEventParams extends DestructibleObject {
  
    public byte[] CorrelationValue;
    public byte[] EncryptedData;
    public byte[] IVCounterNonce;
    public int OperationStatus;
    
    static {
      fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() { }
}
