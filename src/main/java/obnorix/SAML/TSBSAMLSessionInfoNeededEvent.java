/*
 * Relays a session-info request, a sender and a TSBString, to the inherited invoker's target,
 * built from a MethodRecord, a named host method or a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBString;

public final class TSBSAMLSessionInfoNeededEvent extends VirtualClassMethodInvoker {


  public interface Callback
    {
	void tsbsamlSessionInfoNeededEventCallback(DestructibleObject sender, TSBString info);
    }


  public TSBSAMLSessionInfoNeededEvent(MethodRecord method){
    super(method);
  }

  public final void invoke(DestructibleObject sender, TSBString info){
			// Packs sender and info in the Callback's parameter order, and the return value of
			// invokeObjectFunc is ignored.
			super.invokeObjectFunc(new Object[] {sender, info});
	}


  public TSBSAMLSessionInfoNeededEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLSessionInfoNeededEvent(Callback callback){
		new VirtualClassMethodInvoker(callback, "tsbsamlSessionInfoNeededEventCallback", new Class[]
		{	
			DestructibleObject.class,
			TSBString.class
		}).method.fpcDeepCopy(method);
	}

	public TSBSAMLSessionInfoNeededEvent() {}
}
