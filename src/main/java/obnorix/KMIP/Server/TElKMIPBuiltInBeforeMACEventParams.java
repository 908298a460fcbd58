/*
 * Pairs a MAC correlation value with a Reject flag, false by default until some code sets it.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

public class TElKMIPBuiltInBeforeMACEventParams extends DestructibleObject {
  
    public byte[] CorrelationValue;
    public boolean Reject;
    
    static {
      fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() { }
}
