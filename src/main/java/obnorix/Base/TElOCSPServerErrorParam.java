/*
 * Holds a single public short field, Value, as a mutable DestructibleObject.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElOCSPServerErrorParam extends DestructibleObject
{
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    public short Value;
    
    public static void fpc_init_typed_consts_helper() {
    }
}
