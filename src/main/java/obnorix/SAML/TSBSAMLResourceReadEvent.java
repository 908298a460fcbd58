/*
 * Relays a resource-read notification (a sender, a handle, a byte buffer and a TSBInteger size) to
 * the inherited invoker's target. That target is built from a MethodRecord, a named host method or
 * a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBSAMLResourceReadEvent extends VirtualClassMethodInvoker {

  public interface Callback
		{
			void tsbsamlResourceReadEventCallback(DestructibleObject sender, Object handle, byte[] buffer, TSBInteger size);
		}


  public TSBSAMLResourceReadEvent(MethodRecord method){
    super(method);
  }

  public final void invoke(DestructibleObject sender, Object handle, byte[] buffer, TSBInteger size){
			super.invokeObjectFunc(new Object[] {sender, handle, buffer, size});
	}


  public TSBSAMLResourceReadEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLResourceReadEvent(Callback callback){
		try {
			new VirtualClassMethodInvoker(callback, "tsbsamlResourceReadEventCallback", new Class[]
			{	
				DestructibleObject.class,
				Object.class,
        Class.forName("[B"),
				TSBInteger.class
			}).method.fpcDeepCopy(method);
		} catch (Throwable cause){
			throw sneakyThrow(cause);

		}
		
	}

	public TSBSAMLResourceReadEvent() {}

	/**
	 * The unchecked cast to the erased type variable T lets any caught Throwable, checked ones
	 * included, leave unwrapped and undeclared; the RuntimeException return type exists only so
	 * callers can write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
