/*
 * Holds the KMIP crypto provider's six boolean switches. init sets every switch to true except
 * AlwaysCheckServer, which it sets to false. assign copies the base options and then copies these
 * flags only when the source is also a TElKMIPCryptoProviderOptions. Any other source keeps the
 * current flag values.
 */
package obnorix.KMIP.Client;

import obnorix.Base.TElCustomCryptoProviderOptions;

public class TElKMIPCryptoProviderOptions extends TElCustomCryptoProviderOptions
{
	/**
	 * These getters and setters only store and return the flags; nothing in this class acts on
	 * them.
	 */
	protected boolean FUseForPublicKeyOperations;
	protected boolean FUseForSymmetricKeyOperations;
	protected boolean FUseForHashingOperations;
	protected boolean FUseForNonPrivateOperations;
	protected boolean FAlwaysCheckServer;
	protected boolean FCreatePublicKeyObjects;
	
	public void assign(TElCustomCryptoProviderOptions source)
    {
        super.assign(source);
        // A source of the plain base type copies only the base options, and these six fields keep
        // their previous values.
        if (source instanceof TElKMIPCryptoProviderOptions)
        {
        	FUseForPublicKeyOperations = ((TElKMIPCryptoProviderOptions)source).FUseForPublicKeyOperations;
        	FUseForSymmetricKeyOperations = ((TElKMIPCryptoProviderOptions)source).FUseForSymmetricKeyOperations;
        	FUseForHashingOperations = ((TElKMIPCryptoProviderOptions)source).FUseForHashingOperations;
        	FUseForNonPrivateOperations = ((TElKMIPCryptoProviderOptions)source).FUseForNonPrivateOperations;
        	FAlwaysCheckServer = ((TElKMIPCryptoProviderOptions)source).FAlwaysCheckServer;
        	FCreatePublicKeyObjects = ((TElKMIPCryptoProviderOptions)source).FCreatePublicKeyObjects;
        }
    }
	
	
	public boolean getAlwaysCheckServer()
    {
        return FAlwaysCheckServer;
    }
    
	public boolean getCreatePublicKeyObjects()
    {
        return FCreatePublicKeyObjects;
    }
	
	public boolean getUseForHashingOperations()
    {
        return FUseForHashingOperations;
    }
	
	public boolean getUseForNonPrivateOperations()
    {
        return FUseForNonPrivateOperations;
    }
	
	public boolean getUseForPublicKeyOperations()
    {
        return FUseForPublicKeyOperations;
    }

	public boolean getUseForSymmetricKeyOperations()
    {
        return FUseForSymmetricKeyOperations;
    }

	/**
	 * super.init runs first, so these defaults override anything the base initializer might set
	 * for the same options.
	 */
	public void init()
    {
        super.init();
        FUseForPublicKeyOperations = true;
        FUseForSymmetricKeyOperations = true;
        FUseForHashingOperations = true;
        FUseForNonPrivateOperations = true;
        // Server checking is the only switch that starts off.
        FAlwaysCheckServer = false;
        FCreatePublicKeyObjects = true;
    }
	
	public void setAlwaysCheckServer(boolean value)
    {
         FAlwaysCheckServer = value;
    }
     
	public void setCreatePublicKeyObjects(boolean value)
     {
         FCreatePublicKeyObjects = value;
     }
	
	public void setUseForHashingOperations(boolean value)
     {
         FUseForHashingOperations = value;
     }
	
	public void setUseForNonPrivateOperations(boolean value)
     {
         FUseForNonPrivateOperations = value;
     }
	
	public void setUseForPublicKeyOperations(boolean value)
     {
         FUseForPublicKeyOperations = value;
     }

	public void setUseForSymmetricKeyOperations(boolean value)
     {
         FUseForSymmetricKeyOperations = value;
     }
	
	/**
	 * The static initializer calls an empty helper, so loading the class has no other effect.
	 */
	static
	{
	    fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
    {
    }	
}
