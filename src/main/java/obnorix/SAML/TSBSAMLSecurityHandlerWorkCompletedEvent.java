/*
 * Relays a work-completed notification (a sender and a primitive isSigningCompleted flag) to the
 * inherited invoker's target, built from a MethodRecord, a named host method or a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBSAMLSecurityHandlerWorkCompletedEvent extends VirtualClassMethodInvoker {

  public interface Callback
    {
	void tsbsamlSecurityHandlerWorkCompletedEventCallback(DestructibleObject sender, boolean isSigningCompleted);
    }


  public TSBSAMLSecurityHandlerWorkCompletedEvent(MethodRecord method){
    super(method);
  }

  public final void invoke(DestructibleObject sender, boolean isSigningCompleted){
			// The boolean is autoboxed to Boolean inside the Object array.
			super.invokeObjectFunc(new Object[] {sender, isSigningCompleted});
	}


  public TSBSAMLSecurityHandlerWorkCompletedEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLSecurityHandlerWorkCompletedEvent(Callback callback){
		new VirtualClassMethodInvoker(callback, "tsbsamlSecurityHandlerWorkCompletedEventCallback", new Class[]
		{	
			DestructibleObject.class,
			boolean.class
		}).method.fpcDeepCopy(method);
	}

	public TSBSAMLSecurityHandlerWorkCompletedEvent() {}
}
