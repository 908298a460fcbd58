/*
 * Routes a MAC request to a handler through the reflective invoker. invoke packs eight arguments
 * into an Object array for invokeObjectFunc, and the Callback constructor binds to the interface
 * method by name and parameter classes.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInMACEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInMACEvent(MethodRecord method) {
		super (method);
	}

	public final void invoke(DestructibleObject sender, long connection_id, String key_id, int hash_algorithm, byte[] data, boolean data_is_5C_compressed, boolean identified_by_5C_reference, TElKMIPBuiltInMACEventParams params) {
		// Arguments are matched by position, not by name, so this order must stay the same as in
		// the interface and the Class array.
		this.invokeObjectFunc(new Object[] {(Object)sender,connection_id,key_id,hash_algorithm,data,data_is_5C_compressed,identified_by_5C_reference,params});
	}

	public interface Callback { 

		public void tsbkmipBuiltInMACEventCallback(DestructibleObject sender, long connection_id, String key_id, int hash_algorithm, byte[] data, boolean data_is_5C_compressed, boolean identified_by_5C_reference, TElKMIPBuiltInMACEventParams params);
	}

	@SuppressWarnings("rawtypes")
	public TSBKMIPBuiltInMACEvent(Object aTarget, String aMethodName, Class[] argsClasses) {
		super (aTarget, aMethodName, argsClasses);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TSBKMIPBuiltInMACEvent(Callback aCallback)  {
		try {
			// cls is byte[].class, obtained from its JVM name "[B", and fills the data slot.
			Class cls = java.lang.Class.forName("[B");
			new VirtualClassMethodInvoker(aCallback, "tsbkmipBuiltInMACEventCallback", new Class[] {
				DestructibleObject.class,
				long.class,
				java.lang.String.class,
				int.class,
				cls,
				boolean.class,
				boolean.class,
				TElKMIPBuiltInMACEventParams.class
			}).method.fpcDeepCopy(this.method);
		} catch (Throwable throwable) { throw rethrowUnchecked(throwable); }
	}

	public TSBKMIPBuiltInMACEvent()  {
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
		// The call site infers T as RuntimeException, so the compiler accepts the throw, and the
		// caught throwable goes out unwrapped.
		throw (T) throwable;
	}

}
