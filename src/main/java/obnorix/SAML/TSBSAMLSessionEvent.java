/*
 * Relays a session notification carrying a sender and a TElSAMLSession to the inherited invoker's
 * target. That target comes from a MethodRecord, a host method found by name and parameter types,
 * or a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBSAMLSessionEvent extends VirtualClassMethodInvoker {


  public interface Callback
    {
  void tsbsamlSessionEventCallback(DestructibleObject sender, TElSAMLSession session);
    }


  public TSBSAMLSessionEvent(MethodRecord method){
    super(method);
  }

  public final void invoke(DestructibleObject sender, TElSAMLSession session){
      super.invokeObjectFunc(new Object[] {sender, session});
  }


  public TSBSAMLSessionEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLSessionEvent(Callback callback){
		// The method name and the classes below must stay identical to the Callback declaration.
		new VirtualClassMethodInvoker(callback, "tsbsamlSessionEventCallback", new Class[]
		{	
			DestructibleObject.class,
			TElSAMLSession.class
		}).method.fpcDeepCopy(method);
	}

	public TSBSAMLSessionEvent() {}
}
