/*
 * Holds one Object with an int FDisposeOrder and a TSBRegisterObjectNotifyFunc. A new instance has
 * both references null and the order 0.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

class
TSBGlobalObjectListElement
extends DestructibleObject
{
    public Object FObject;
    public int FDisposeOrder;
    public TSBRegisterObjectNotifyFunc FNotifyFunc;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TSBGlobalObjectListElement()
    {
        super();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
