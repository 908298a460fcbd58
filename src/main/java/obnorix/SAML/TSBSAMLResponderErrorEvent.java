/*
 * Relays a responder-error notification (a TElSAMLStatusElement, a TSBInteger code and a TSBString
 * message) to the inherited invoker's target. That target is built from a MethodRecord, a host
 * method found by name and parameter types, or a Callback implementation.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBSAMLResponderErrorEvent extends VirtualClassMethodInvoker {

	public interface Callback
    {

		void tsbsamlResponderErrorEventCallback(DestructibleObject sender,
                                            TElSAMLStatusElement status, TSBInteger statusCode, TSBString statusMessage);
    }


    public TSBSAMLResponderErrorEvent(MethodRecord method){
			
    	super(method);
		}
		
    public final void invoke(DestructibleObject sender, TElSAMLStatusElement status, TSBInteger statusCode, TSBString statusMessage)
		{
        
        // Arguments are packed in the Callback's parameter order, and the result of
        // invokeObjectFunc is discarded because the callback returns void.
        super.invokeObjectFunc(new Object[] {sender, status, statusCode, statusMessage});
	}
	
    
   public TSBSAMLResponderErrorEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLResponderErrorEvent(Callback callback){
		new VirtualClassMethodInvoker(callback, "tsbsamlResponderErrorEventCallback", new Class[]
		{	
			DestructibleObject.class,
			TElSAMLStatusElement.class,
			TSBInteger.class,
			TSBString.class
		}).method.fpcDeepCopy(method);
	}

	public TSBSAMLResponderErrorEvent() {}
}
