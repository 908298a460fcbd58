/*
 * Abstract base for encryption handlers, adding only its own create factory on top of
 * TElOfficeCustomSecurityHandler. create builds an invoker bound to the static
 * create__fpcvirtualclassmethod__ of the given class, passes it through fpcDeepCopy with a second
 * invoker, and returns what that second invoker yields. In this class the bound method returns
 * null.
 */
package obnorix.Office;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBaseObject;

public abstract class TElOfficeCustomEncryptionHandler extends TElOfficeCustomSecurityHandler {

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

 		public final TElOfficeCustomEncryptionHandler invoke()
 		{
 			return (TElOfficeCustomEncryptionHandler)invokeObjectFunc(new Object[] { });
 		}
 	}    
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/*
	 * 
	 *  TElOfficeCustomEncryptionHandler public members
	 * 
	 */
	
	public TElOfficeCustomEncryptionHandler(TSBBaseObject AOwner)
	{
		// The owner goes to the parent constructor, which does not keep it.
		super(AOwner);			
	} 
	
	public TElOfficeCustomEncryptionHandler()
	{
		super();
	}
	
	public static TElOfficeCustomEncryptionHandler create(Class type)
	 {
	  	CreateInvoker create = new CreateInvoker();
	  	
	  	CreateInvoker invoker = 
	  		new CreateInvoker(type, "create__fpcvirtualclassmethod__",  new Class[] { Class.class });
	
	  	invoker.fpcDeepCopy(create);	
	  		
	  	return create.invoke();
	  }
	  
	public static TElOfficeCustomEncryptionHandler create__fpcvirtualclassmethod__(Class type)
	{
		return null;
	}
   
	public static void fpc_init_typed_consts_helper()
    {
    }
    
}
