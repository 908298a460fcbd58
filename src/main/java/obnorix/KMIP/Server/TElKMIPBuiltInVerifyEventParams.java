/*
 * Carries one verify result: correlation value, an int status and a
 * TSBPublicKeyVerificationResult, all public fields starting as null, 0 and null.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBPublicKeyVerificationResult;

public class TElKMIPBuiltInVerifyEventParams extends DestructibleObject {
  
    public byte[] CorrelationValue;
    public int OperationStatus;
    public TSBPublicKeyVerificationResult ValidationResult;
    
    static {
      fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() { }
}
