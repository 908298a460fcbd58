/*
 * Bridges a key-generation handler to the reflective invoker. invoke boxes seven arguments into an
 * Object array for invokeObjectFunc, and the Callback constructor binds to the interface method
 * found by name and the Class list.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBKMIPBuiltInGenerateKeyEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInGenerateKeyEvent(MethodRecord method) {
		super (method);
	}

	public final void invoke(DestructibleObject sender, long connection_id, int bits_length, int value, String key_id, TSBString key, TSBInteger result_code) {
		// bits_length and value are both int, so their order here, in the interface and in the
		// Class array must agree. If it does not, they are swapped without any type error.
		this.invokeObjectFunc(new Object[] {(Object)sender,connection_id,bits_length,value,key_id,key,result_code});
	}

	public interface Callback { 

		public void tsbkmipBuiltInGenerateKeyEventCallback(DestructibleObject sender, long connection_id, int bits_length, int value, String key_id, TSBString key, TSBInteger result_code);
	}

	@SuppressWarnings({ "rawtypes" })
	public TSBKMIPBuiltInGenerateKeyEvent(Object aTarget, String aMethodName, Class[] argsClasses) {
		super (aTarget, aMethodName, argsClasses);
	}

	public TSBKMIPBuiltInGenerateKeyEvent(Callback aCallback)  {
		// A temporary invoker performs the lookup, and only its method record is passed on through
		// fpcDeepCopy.
		new VirtualClassMethodInvoker(aCallback, "tsbkmipBuiltInGenerateKeyEventCallback", new Class[] {
			DestructibleObject.class,
			long.class,
			int.class,
			int.class,
			java.lang.String.class,
			obnorix.Base.TSBString.class,
			obnorix.Base.TSBInteger.class
		}).method.fpcDeepCopy(this.method);
	}

	public TSBKMIPBuiltInGenerateKeyEvent()  {
	}

}
