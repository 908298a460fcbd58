/*
 * Declares only a public byte array holding the encoded OCSP request.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElOCSPClientRequest extends DestructibleObject
{
    public byte[] Value;
    public TElOCSPClientRequest()
    {
        super();
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
