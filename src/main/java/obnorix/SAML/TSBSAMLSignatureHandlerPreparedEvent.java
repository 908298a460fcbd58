/*
 * Relays a signature-handler-prepared notification (a TElSAMLSignatureHandler and a primitive
 * isPrivate flag) to the inherited invoker's target, built from a MethodRecord, a named host
 * method or a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBSAMLSignatureHandlerPreparedEvent extends VirtualClassMethodInvoker {

  public interface Callback
    {
	void tsbsamlSignatureHandlerPreparedEventCallback(DestructibleObject sender, TElSAMLSignatureHandler handler, boolean isPrivate);
    }


  public TSBSAMLSignatureHandlerPreparedEvent(MethodRecord method){
    super(method);
  }

  public final void invoke(DestructibleObject sender, TElSAMLSignatureHandler handler, boolean isPrivate){
			// isPrivate is autoboxed when it is placed in the Object array.
			super.invokeObjectFunc(new Object[] {sender, handler, isPrivate});
	}


  public TSBSAMLSignatureHandlerPreparedEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLSignatureHandlerPreparedEvent(Callback callback){
		new VirtualClassMethodInvoker(callback, "tsbsamlSignatureHandlerPreparedEventCallback", new Class[]
		{	
			DestructibleObject.class,
			TElSAMLSignatureHandler.class,
			boolean.class
		}).method.fpcDeepCopy(method);
	}

	public TSBSAMLSignatureHandlerPreparedEvent() {}
}
