/*
 * Relays a response-received notification (the status response and a TSBBoolean signed flag) to
 * the inherited invoker's target. That target comes from a MethodRecord, a host method found by
 * name and parameter types, or a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBSAMLResponseReceivedEvent extends VirtualClassMethodInvoker {

	public interface Callback
		{

			void tsbsamlResponseReceivedEventCallback(DestructibleObject sender,
                                                TElSAMLStatusResponseType response, TSBBoolean isSigned);
			
		}


    public TSBSAMLResponseReceivedEvent(MethodRecord method){
    	super(method);
		}
		
    public final void invoke(DestructibleObject sender, TElSAMLStatusResponseType response, TSBBoolean isSigned)
		{
        
        // The order follows the Callback signature (sender, response, isSigned), and the value
        // returned by invokeObjectFunc is not used.
        super.invokeObjectFunc(new Object[] {sender, response, isSigned});
	}
	
    
   public TSBSAMLResponseReceivedEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLResponseReceivedEvent(Callback callback){
		new VirtualClassMethodInvoker(callback, "tsbsamlResponseReceivedEventCallback", new Class[]
		{	
			DestructibleObject.class,
			TElSAMLStatusResponseType.class,
			TSBBoolean.class
				
		}).method.fpcDeepCopy(method);
	}

	public TSBSAMLResponseReceivedEvent() {}
}
