/*
 * Relays a resource-open notification (a sender, a URI, an HTTP method and a handle) to the target
 * held by the inherited invoker. That target comes from a MethodRecord, from a host method found
 * by name and parameter types, or from a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBObject;
import obnorix.HTTP.TSBHTTPMethod;

public final class TSBSAMLResourceOpenEvent extends VirtualClassMethodInvoker {

  public interface Callback
		{
			void tsbsamlResourceOpenEventCallback(DestructibleObject sender, String uri, TSBHTTPMethod method, TSBObject handle);
		}


  public TSBSAMLResourceOpenEvent(MethodRecord method){
    super(method);
  }

  public final void invoke(DestructibleObject sender, String uri,TSBHTTPMethod method, TSBObject handle){
			super.invokeObjectFunc(new Object[] {sender, uri, method, handle});
	}


  public TSBSAMLResourceOpenEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLResourceOpenEvent(Callback callback){
		// The method name and the class list repeat the Callback method's signature in order, so
		// any change to that signature must be made here too.
		new VirtualClassMethodInvoker(callback, "tsbsamlResourceOpenEventCallback", new Class[]
		{	
			DestructibleObject.class,
			String.class,
			TSBHTTPMethod.class,
			TSBObject.class
		}).method.fpcDeepCopy(method);
	}

	public TSBSAMLResourceOpenEvent() {}
}
