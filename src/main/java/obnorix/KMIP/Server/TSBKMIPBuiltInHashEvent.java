/*
 * Sends a hash request to a handler through the reflective invoker. invoke boxes seven arguments
 * into an Object array for invokeObjectFunc, and the Callback constructor binds to the interface
 * method by name and parameter classes.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInHashEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInHashEvent(MethodRecord method) {
		super (method);
	}

	public final void invoke(DestructibleObject sender, long connection_id, int hash_algorithm, byte[] data, boolean data_is_5C_compressed, boolean identified_by_5C_reference, TElKMIPBuiltInHashEventParams params) {
		// The two boolean flags sit side by side. Swapping them in any one of invoke, the
		// interface or the Class array would still type-check but would mix them up.
		this.invokeObjectFunc(new Object[] {(Object)sender,connection_id,hash_algorithm,data,data_is_5C_compressed,identified_by_5C_reference,params});
	}

	public interface Callback { 

		public void tsbkmipBuiltInHashEventCallback(DestructibleObject sender, long connection_id, int hash_algorithm, byte[] data, boolean data_is_5C_compressed, boolean identified_by_5C_reference, TElKMIPBuiltInHashEventParams params);
	}

	@SuppressWarnings("rawtypes")
	public TSBKMIPBuiltInHashEvent(Object aTarget, String aMethodName, Class[] argsClasses) {
		super (aTarget, aMethodName, argsClasses);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TSBKMIPBuiltInHashEvent(Callback aCallback)  {
		// Everything thrown inside, including ClassNotFoundException from Class.forName, leaves
		// through rethrowUnchecked unchanged and undeclared.
		try {
			Class cls = java.lang.Class.forName("[B");
			new VirtualClassMethodInvoker(aCallback, "tsbkmipBuiltInHashEventCallback", new Class[] {
				DestructibleObject.class,
				long.class,
				int.class,
				cls,
				boolean.class,
				boolean.class,
				TElKMIPBuiltInHashEventParams.class
			}).method.fpcDeepCopy(this.method);
		} catch (Throwable throwable) { throw rethrowUnchecked(throwable); }
	}

	public TSBKMIPBuiltInHashEvent()  {
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
		// Because the cast to T is unchecked, no ClassCastException occurs and the original
		// throwable is thrown.
		throw (T) throwable;
	}

}
