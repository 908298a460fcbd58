/*
 * Carries one MAC outcome in public fields: correlation value, MAC bytes and an int status; arrays
 * start null, status 0.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

public class TElKMIPBuiltInAfterMACEventParams extends DestructibleObject {
  
    public byte[] CorrelationValue;
    public byte[] MACData;
    public int OperationStatus;
    
    static {
      fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() { }
}
