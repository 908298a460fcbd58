/*
 * Abstract base shared by the encryption and signature handlers. It holds a crypto provider
 * manager reference, set and read through accessors, and gives default answers that subclasses
 * override. getName returns an empty string and both support checks return false, so a handler
 * that overrides neither reports no supported version or signature type. reset is left to
 * subclasses. create resolves a handler through an invoker bound to the static
 * create__fpcvirtualclassmethod__ of the given class, which here returns null.
 */
package obnorix.Office;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TSBBaseObject;

public abstract class TElOfficeCustomSecurityHandler extends TSBBaseObject {
        
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
     
	public static final class CreateInvoker extends VirtualClassMethodInvoker 
	{
 		public CreateInvoker(MethodRecord p0)
 		{
 			super(p0);
 		}
 
 		public CreateInvoker(Object p0, String p1, Class[] p2)
 		{
 			super(p0, p1, p2);
 		}

 		public CreateInvoker() { }

 		public final TElOfficeCustomSecurityHandler invoke()
 		{
 			return (TElOfficeCustomSecurityHandler)invokeObjectFunc(new Object[] { });
 		}
 	}    
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/*
	 * 
	 * TElOfficeCustomSecurityHandler public methods
	 * 
	 */
	
	public TElOfficeCustomSecurityHandler(TSBBaseObject AOwner)
	{
		// AOwner is not used; this constructor behaves the same as the no-argument one.
		super();
	}
	
	public TElOfficeCustomSecurityHandler()
	{
		super();
	}
    
    public static TElOfficeCustomSecurityHandler create(Class type)
	 {
	  	CreateInvoker create = new CreateInvoker();
	  	
	  	CreateInvoker invoker = 
	  		new CreateInvoker(type, "create__fpcvirtualclassmethod__",  new Class[] { Class.class });
	
	  	invoker.fpcDeepCopy(create);	
	  		
	  	return create.invoke();
	  }
	  
	public static TElOfficeCustomSecurityHandler create__fpcvirtualclassmethod__(Class type)
	{
		return null;
	}
	
   
	public static void fpc_init_typed_consts_helper()
    {
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager()
    {
        return FCryptoProviderManager;
    }
 
    public String getName()
    {
        String result = null; 
        result = "";
        return result;
    }    
        
    public abstract void reset();

    public void setCryptoProviderManager(TElCustomCryptoProviderManager AValue)
    {
        // Only the reference is stored, and null is accepted.
        FCryptoProviderManager = AValue;
    }

    public boolean isEncryptionVersionSupported(TSBOfficeVersion AVersion, TSBOfficeDocumentFormat ADocumentFormat)
    {
        boolean result = false;
        
        return result;
    } 
    
    public boolean isSignatureTypeSupported(String ASignatureType, TSBOfficeDocumentFormat ADocumentFormat)
    {
        boolean result = false;      
        return result;
    }
    
}
