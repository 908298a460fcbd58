/*
 * Relays a resource-requested notification to the inherited invoker's target: a resource name, an
 * HTTP method, three TSBBoolean flags and a TSBInteger. That target is built from a MethodRecord,
 * a host method found by name and parameter types, or a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.HTTP.TSBHTTPMethod;

public final class TSBSAMLResourceRequestedEvent extends VirtualClassMethodInvoker {

  public interface Callback
		{
			void tsbsamlResourceRequestedEventCallback(DestructibleObject sender, String name, TSBHTTPMethod method, TSBBoolean encryptResources, TSBBoolean signPrivateResources, TSBBoolean signPublicResources, TSBInteger resourcePriv);
		}


  public TSBSAMLResourceRequestedEvent(MethodRecord method){
    super(method);
  }

  public final void invoke(DestructibleObject sender, String name, TSBHTTPMethod method, TSBBoolean encryptResources, TSBBoolean signPrivateResources, TSBBoolean signPublicResources, TSBInteger resourcePriv){
			// The array order must match the Callback parameters, and the three TSBBoolean flags
			// share one type, so a swap would still match every class. Keep them as encrypt,
			// sign-private, then sign-public.
			super.invokeObjectFunc(new Object[] {sender, name, method, encryptResources, signPrivateResources, signPublicResources, resourcePriv});
	}


  public TSBSAMLResourceRequestedEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLResourceRequestedEvent(Callback callback){
		new VirtualClassMethodInvoker(callback, "tsbsamlResourceRequestedEventCallback", new Class[]
		{	
			DestructibleObject.class,
			String.class,
      TSBHTTPMethod.class,
      TSBBoolean.class,
      TSBBoolean.class,
      TSBBoolean.class,
      TSBInteger.class
		}).method.fpcDeepCopy(method);
	}

	public TSBSAMLResourceRequestedEvent() {}
}
