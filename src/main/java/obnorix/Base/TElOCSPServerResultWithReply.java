/*
 * Holds a short Result and a byte array Reply as public fields of one DestructibleObject.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElOCSPServerResultWithReply extends DestructibleObject
{
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    public short Result;
    public byte[] Reply;
    
    public static void fpc_init_typed_consts_helper() {
    }
}
