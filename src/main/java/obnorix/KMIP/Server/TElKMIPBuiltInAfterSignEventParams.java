/*
 * Carries one signing outcome in public fields: correlation value, signature bytes and an int
 * status; arrays start null, status 0.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

public class TElKMIPBuiltInAfterSignEventParams extends DestructibleObject {
  
    public byte[] CorrelationValue;
    public int OperationStatus;
    public byte[] SignatureData;
    
    static {
      fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() { }
}
