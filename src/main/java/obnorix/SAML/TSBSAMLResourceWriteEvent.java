/*
 * Relays a resource-write notification (a sender, a handle and a byte buffer) to the inherited
 * invoker's target, chosen from a MethodRecord, a named host method or a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBSAMLResourceWriteEvent extends VirtualClassMethodInvoker {

  public interface Callback
		{
			void tsbsamlResourceWriteEventCallback(DestructibleObject sender, Object handle, byte[] buffer);
		}


  public TSBSAMLResourceWriteEvent(MethodRecord method){
    super(method);
  }

  public final void invoke(DestructibleObject sender, Object handle, byte[] buffer){
			super.invokeObjectFunc(new Object[] {sender, handle, buffer});
	}


  public TSBSAMLResourceWriteEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLResourceWriteEvent(Callback callback){
		try {
			new VirtualClassMethodInvoker(callback, "tsbsamlResourceWriteEventCallback", new Class[]
				{	
					DestructibleObject.class,
					Object.class,
          Class.forName("[B")
				}).method.fpcDeepCopy(method);
		} catch (Throwable cause){
			throw sneakyThrow(cause);

		}
		
	}

	public TSBSAMLResourceWriteEvent() {}

	/**
	 * Lets the caught Throwable leave the constructor unwrapped, through an erased unchecked cast.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
