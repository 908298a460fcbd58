/*
 * Adapts a derive-key handler to the reflective event invoker. invoke packs its nine arguments
 * into an Object array for invokeObjectFunc, and the Callback constructor binds to the nested
 * interface's method by name and parameter types. The invoke signature, the interface method and
 * the Class array must keep the same types in the same order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBKMIPBuiltInDeriveKeyEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInDeriveKeyEvent(MethodRecord method) {
		super (method);
	}

	/**
	 * connection_id, key_type and value are boxed. names, result_code and the other objects are
	 * shared by reference, so changes the handler makes to them reach the caller.
	 */
	public final void invoke(DestructibleObject sender, long connection_id, short key_type, TElStringList names, int value, byte[] kmip_data, byte[] kmip_attrs, TSBString kmip_data_id, TSBInteger result_code) {
		this.invokeObjectFunc(new Object[] {(Object)sender,connection_id,key_type,names,value,kmip_data,kmip_attrs,kmip_data_id,result_code});
	}

	public interface Callback { 

		public void tsbkmipBuiltInDeriveKeyEventCallback(DestructibleObject sender, long connection_id, short key_type, TElStringList names, int value, byte[] kmip_data, byte[] kmip_attrs, TSBString kmip_data_id, TSBInteger result_code);
	}

	@SuppressWarnings("rawtypes")
	public TSBKMIPBuiltInDeriveKeyEvent(Object aTarget, String aMethodName, Class[] argsClasses) {
		super (aTarget, aMethodName, argsClasses);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TSBKMIPBuiltInDeriveKeyEvent(Callback aCallback)  {
		// Catching Throwable and rethrowing it through rethrowUnchecked lets the checked
		// ClassNotFoundException from Class.forName escape without a throws clause.
		try {
			// "[B" is the JVM name of byte[], so cls1 and cls2 both equal byte[].class.
			Class cls1 = java.lang.Class.forName("[B");
			Class cls2 = java.lang.Class.forName("[B");
			new VirtualClassMethodInvoker(aCallback, "tsbkmipBuiltInDeriveKeyEventCallback", new Class[] {
				DestructibleObject.class,
				long.class,
				short.class,
				obnorix.Base.TElStringList.class,
				int.class,
				cls1,
				cls2,
				obnorix.Base.TSBString.class,
				obnorix.Base.TSBInteger.class
			}).method.fpcDeepCopy(this.method);
		} catch (Throwable throwable) { throw rethrowUnchecked(throwable); }
	}

	public TSBKMIPBuiltInDeriveKeyEvent()  {
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
		throw (T) throwable;
	}

}
