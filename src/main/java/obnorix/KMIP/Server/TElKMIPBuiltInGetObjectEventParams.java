/*
 * Holds a TElX509Certificate, a TElKeyMaterial, a short ObjectType and an int OperationStatus as
 * public fields; references start null and both numbers 0.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElX509Certificate;

public class TElKMIPBuiltInGetObjectEventParams extends DestructibleObject {
  
    public TElX509Certificate Cert;
    public TElKeyMaterial Key;
    public short ObjectType;
    public int OperationStatus;
    
    static {
      fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() { }
}
