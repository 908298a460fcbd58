/*
 * Base type for DC request signing handlers: getName and signHash both throw EElDCSigningError
 * unless a subclass overrides them, as the CMS, PKCS#1 and PSK handlers do.
 */
package obnorix.DC;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElDCClientRequestSignatureHandler extends TSBBaseObject
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public String getName()
    {
        throw new EElDCSigningError("Unsupported operation");
    }
    
    public byte[] signHash(byte[] hash, obnorix.DC.TElDCParameters parameters, TElStringList secParams)
    {
        throw new EElDCSigningError("Unsupported operation");
    }
    
}
