/*
 * Relays a status-code notification (a TSBInteger code, a TSBString code URI and a TSBBoolean
 * handled flag) to the inherited invoker's target, built from a MethodRecord, a named host method
 * or a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBSAMLResponseStatusCodeEvent extends VirtualClassMethodInvoker {


	public interface Callback
		{

			void tsbsamlResponseStatusCodeEventCallback(DestructibleObject sender,
                                                  TSBInteger statusCode, TSBString statusCodeURI, TSBBoolean isHandled);

		}


    public TSBSAMLResponseStatusCodeEvent(MethodRecord method){
    	super(method);
		}
		
    public final void invoke(DestructibleObject sender, TSBInteger statusCode, TSBString statusCodeURI, TSBBoolean isHandled)
		{
        
        super.invokeObjectFunc(new Object[] {sender, statusCode, statusCodeURI, isHandled});
	}
	
    
   public TSBSAMLResponseStatusCodeEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLResponseStatusCodeEvent(Callback callback){
		// The method name and the four classes must follow the Callback method's name and
		// parameter order exactly.
		new VirtualClassMethodInvoker(callback, "tsbsamlResponseStatusCodeEventCallback", new Class[]
		{	
			DestructibleObject.class,
			TSBInteger.class,
			TSBString.class,
			TSBBoolean.class
				
		}).method.fpcDeepCopy(method);
	}

	public TSBSAMLResponseStatusCodeEvent() {}
}
