/*
 * Declares a destructible object type with no fields or behaviour of its own.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

public class TElSmartCardObject extends DestructibleObject
{
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    //  Initialization
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
