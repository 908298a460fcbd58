/*
 * Asks the inherited invoker's target for a TElSAMLSession by alias and returns it. The target
 * comes from a MethodRecord, a named host method or a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBSAMLRetrieveSessionStateEvent extends VirtualClassMethodInvoker {

  public interface Callback
    {
	TElSAMLSession tsbsamlRetrieveSessionStateEventCallback(DestructibleObject sender, String alias);
    }


  public TSBSAMLRetrieveSessionStateEvent(MethodRecord method){
    super(method);
  }

  public final TElSAMLSession invoke(DestructibleObject sender, String alias){
			// The Object from invokeObjectFunc is cast to TElSAMLSession, so a null result passes
			// through as null and any other type throws ClassCastException.
			return (TElSAMLSession)super.invokeObjectFunc(new Object[] {sender, alias});
	}


  public TSBSAMLRetrieveSessionStateEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLRetrieveSessionStateEvent(Callback callback){
		new VirtualClassMethodInvoker(callback, "tsbsamlRetrieveSessionStateEventCallback", new Class[]
		{	
			DestructibleObject.class,
			String.class
		}).method.fpcDeepCopy(method);
	}

	public TSBSAMLRetrieveSessionStateEvent() {}
}
