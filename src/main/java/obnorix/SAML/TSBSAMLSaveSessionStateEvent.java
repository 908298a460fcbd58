/*
 * Relays a save-session notification, a sender and a TElSAMLSession, to the inherited invoker's
 * target, taken from a MethodRecord, a host method found by name and parameter types, or a
 * Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBSAMLSaveSessionStateEvent extends VirtualClassMethodInvoker {


  public interface Callback
    {
	void tsbsamlSaveSessionStateEventCallback(DestructibleObject sender, TElSAMLSession session);
    }


  public TSBSAMLSaveSessionStateEvent(MethodRecord method){
    super(method);
  }

  public final void invoke(DestructibleObject sender, TElSAMLSession session){
			super.invokeObjectFunc(new Object[] {sender, session});
	}


  public TSBSAMLSaveSessionStateEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLSaveSessionStateEvent(Callback callback){
		// Binds a temporary invoker to the Callback method by name and classes, then calls
		// fpcDeepCopy on its record with this instance's method record.
		new VirtualClassMethodInvoker(callback, "tsbsamlSaveSessionStateEventCallback", new Class[]
		{	
			DestructibleObject.class,
			TElSAMLSession.class
		}).method.fpcDeepCopy(method);
	}

	public TSBSAMLSaveSessionStateEvent() {}
}
