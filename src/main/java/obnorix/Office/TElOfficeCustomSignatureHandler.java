/*
 * Concrete signature handler base that tracks whether a signature has been calculated. FCalculated
 * is exposed through getIsCalculated and cleared by reset. Nothing in this class sets it to true.
 */
package obnorix.Office;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TSBBaseObject;

public class TElOfficeCustomSignatureHandler extends TElOfficeCustomSecurityHandler {
    
	protected boolean FCalculated;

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

 		public final TElOfficeCustomSignatureHandler invoke()
 		{
 			return (TElOfficeCustomSignatureHandler)invokeObjectFunc(new Object[] { });
 		}
 	}    
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/*
	 * 
	 *  TElOfficeCustomSignatureHandler public members
	 * 
	 */
	
	public TElOfficeCustomSignatureHandler(TSBBaseObject AOwner)
	{
		super(AOwner);			
	} 
	
	public TElOfficeCustomSignatureHandler()
	{
		super();
	}
	
	public static TElOfficeCustomSignatureHandler create(Class type)
	 {
	  	CreateInvoker create = new CreateInvoker();
	  	
	  	CreateInvoker invoker = 
	  		new CreateInvoker(type, "create__fpcvirtualclassmethod__",  new Class[] { Class.class });
	
	  	invoker.fpcDeepCopy(create);	
	  		
	  	return create.invoke();
	  }
	  
	public static TElOfficeCustomSignatureHandler create__fpcvirtualclassmethod__(Class type)
	{
		// Unlike the abstract handlers, this target method returns a new instance.
		return new TElOfficeCustomSignatureHandler();
	}

	
	public static void fpc_init_typed_consts_helper()
    {
    }
    
    public void completeAsyncSign(TElDCAsyncState State)
    {
        // Asynchronous signing is not supported at this level: every call throws 0xB3002.
        throw new EElOfficeDocumentError(0xB3002, "Not implemented");
    }

    public boolean getIsCalculated()
    {
        return FCalculated;
    }

    @Override
    public void reset()
    {
        // Clearing the flag is the whole reset, so getIsCalculated reports false until something
        // sets FCalculated again.
        FCalculated = false;
    }

}
