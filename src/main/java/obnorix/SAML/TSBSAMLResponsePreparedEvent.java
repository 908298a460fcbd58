/*
 * Relays a response-prepared notification, a sender and its TElSAMLStatusResponseType, to the
 * inherited invoker's target, which comes from a MethodRecord, a named host method or a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBSAMLResponsePreparedEvent extends VirtualClassMethodInvoker {


	public interface Callback
		{
			void tsbsamlResponsePreparedEventCallback(DestructibleObject sender,
                                                TElSAMLStatusResponseType response);
		}


    public TSBSAMLResponsePreparedEvent(MethodRecord method){
    	super(method);
		}
		
    public final void invoke(DestructibleObject sender, TElSAMLStatusResponseType response)
		{
        
        super.invokeObjectFunc(new Object[] {sender, response});
	}
	
    
   public TSBSAMLResponsePreparedEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLResponsePreparedEvent(Callback callback){
		// The temporary invoker is bound to the callback by method name and by the two classes
		// below, which must match the Callback signature; fpcDeepCopy on its record is then given
		// this instance's method record.
		new VirtualClassMethodInvoker(callback, "tsbsamlResponsePreparedEventCallback", new Class[]
		{	
			DestructibleObject.class,
			TElSAMLStatusResponseType.class
		}).method.fpcDeepCopy(method);
	}

	public TSBSAMLResponsePreparedEvent() {}
}
