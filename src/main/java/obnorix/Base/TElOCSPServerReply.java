/*
 * Holds a single public byte array field, Value, as a mutable DestructibleObject.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElOCSPServerReply extends DestructibleObject
{
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    public byte[] Value;
    
    public static void fpc_init_typed_consts_helper() {
    }
}
