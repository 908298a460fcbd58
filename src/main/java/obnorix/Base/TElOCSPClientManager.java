/*
 * Keeps a registry of OCSP client factories. For a given location it asks the first registered
 * factory that supports it to create a client.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElOCSPClientManager extends DestructibleObject
{
    ArrayList FFactoryList;
    /**
     * Factories are tried in registration order, and the client is created for the given owner;
     * returns null when no factory supports the location.
     */
    public final TElOCSPClient findOCSPClientByLocation(String AddrLocation, DestructibleObject Owner)
    {
        TElOCSPClient result;
        TElCustomOCSPClientFactory factory;
        int i;
        result = (TElOCSPClient)null;
        
        factory = null;
        i = (int)0;
        for (int _for = ((int)FFactoryList.getCount() - (int)1); i <= _for; ++i)
        {
            factory = (TElCustomOCSPClientFactory)FFactoryList.getItem((int)i);
            if (factory.supportsLocation((String)AddrLocation) == false)
                continue; 
            
            result = factory.getClientInstance(Owner);
            return result;
        } 
        return result;
    }
    
    /**
     * Frees the factory list before the base class is torn down.
     */
    @Override
    public void Destroy()
    {
        Object[] ListRef = {FFactoryList};
        SBUtils.freeAndNil(ListRef);
        FFactoryList = (ArrayList) ListRef[0];
        super.Destroy(); 
    }
    
    /**
     * Registering a factory already in the list changes nothing, so each factory appears once.
     */
    public final void registerOCSPClientFactory(TElCustomOCSPClientFactory Factory)
    {
        if (FFactoryList.indexOf(Factory) < (int)0)
            FFactoryList.add_2(Factory);  
    }
    
    public final void unregisterOCSPClientFactory(TElCustomOCSPClientFactory Factory)
    {
        FFactoryList.remove(Factory);
    }
    
    public TElOCSPClientManager()
    {
        FFactoryList = new ArrayList();
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
