/*
 * Connects a get-object handler to the reflective invoker. invoke wraps four arguments in an
 * Object array for invokeObjectFunc, and the Callback constructor binds to the interface method by
 * name and parameter classes.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInGetObjectEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInGetObjectEvent(MethodRecord method) {
		super (method);
	}

	public final void invoke(DestructibleObject sender, long connection_id, String key_id, TElKMIPBuiltInGetObjectEventParams params) {
		// connection_id is boxed to Long, and params is passed by reference and shared with the
		// handler.
		this.invokeObjectFunc(new Object[] {(Object)sender,connection_id,key_id,params});
	}

	public interface Callback { 

		public void tsbkmipBuiltInGetObjectEventCallback(DestructibleObject sender, long connection_id, String key_id, TElKMIPBuiltInGetObjectEventParams params);
	}

	@SuppressWarnings({ "rawtypes" })
	public TSBKMIPBuiltInGetObjectEvent(Object aTarget, String aMethodName, Class[] argsClasses) {
		super (aTarget, aMethodName, argsClasses);
	}

	public TSBKMIPBuiltInGetObjectEvent(Callback aCallback)  {
		// With no byte[] parameter, every class is a literal and this constructor raises no
		// checked exception.
		new VirtualClassMethodInvoker(aCallback, "tsbkmipBuiltInGetObjectEventCallback", new Class[] {
			DestructibleObject.class,
			long.class,
			java.lang.String.class,
			TElKMIPBuiltInGetObjectEventParams.class
		}).method.fpcDeepCopy(this.method);
	}

	public TSBKMIPBuiltInGetObjectEvent()  {
	}

}
