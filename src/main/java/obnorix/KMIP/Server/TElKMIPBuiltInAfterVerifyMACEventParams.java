/*
 * Carries one MAC check outcome: correlation value, an IsValid flag and an int status; IsValid
 * starts false until assigned.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

public class TElKMIPBuiltInAfterVerifyMACEventParams extends DestructibleObject {
  
    public byte[] CorrelationValue;
    public boolean IsValid;
    public int OperationStatus;
    
    static {
      fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() { }
}
