/*
 * Base for OpenStack Swift operation parameters that pairs a container with the name of an object
 * in it. The two-argument constructor stores both as passed, and getters expose them read-only;
 * the no-argument constructor leaves them null.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

class TElOpenStackSwiftBaseParams extends DestructibleObject 
{
    public TElOpenStackSwiftBaseParams(TElOpenStackSwiftDataStorageContainer AContainer, String AObjectName) 
    {
        FContainer = AContainer;
        FObjectName = AObjectName;
    }

    protected TElOpenStackSwiftDataStorageContainer FContainer;

    protected String FObjectName;

    public TElOpenStackSwiftBaseParams()
    {
        
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
        
    }

    public TElOpenStackSwiftDataStorageContainer getContainer()
    {
        return FContainer;
    }

    public String getObjectName()
    {
        return FObjectName;
    }
}
