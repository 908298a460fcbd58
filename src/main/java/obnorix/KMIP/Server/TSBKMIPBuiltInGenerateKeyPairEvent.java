/*
 * Dispatches a key-pair generation request to a handler through the reflective invoker. invoke
 * packs nine arguments into an Object array for invokeObjectFunc, and the Callback constructor
 * binds to the interface method by its name and parameter classes.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBKMIPBuiltInGenerateKeyPairEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInGenerateKeyPairEvent(MethodRecord method) {
		super (method);
	}

	public final void invoke(DestructibleObject sender, long connection_id, int bits_length_public_key, int bits_length_private_key, int value, String private_key_id, TSBString public_key, TSBString private_key, TSBInteger result_code) {
		// Three ints sit next to each other, and so do two TSBString values. A swap between the
		// public and private slots would still type-check, so the order must match the interface
		// exactly.
		this.invokeObjectFunc(new Object[] {(Object)sender,connection_id,bits_length_public_key,bits_length_private_key,value,private_key_id,public_key,private_key,result_code});
	}

	public interface Callback { 

		public void tsbkmipBuiltInGenerateKeyPairEventCallback(DestructibleObject sender, long connection_id, int bits_length_public_key, int bits_length_private_key, int value, String private_key_id, TSBString public_key, TSBString private_key, TSBInteger result_code);
	}

	@SuppressWarnings({ "rawtypes" })
	public TSBKMIPBuiltInGenerateKeyPairEvent(Object aTarget, String aMethodName, Class[] argsClasses) {
		super (aTarget, aMethodName, argsClasses);
	}

	public TSBKMIPBuiltInGenerateKeyPairEvent(Callback aCallback)  {
		// The Class list repeats int three times and TSBString twice, mirroring the interface
		// method signature position by position.
		new VirtualClassMethodInvoker(aCallback, "tsbkmipBuiltInGenerateKeyPairEventCallback", new Class[] {
			DestructibleObject.class,
			long.class,
			int.class,
			int.class,
			int.class,
			java.lang.String.class,
			obnorix.Base.TSBString.class,
			obnorix.Base.TSBString.class,
			obnorix.Base.TSBInteger.class
		}).method.fpcDeepCopy(this.method);
	}

	public TSBKMIPBuiltInGenerateKeyPairEvent()  {
	}

}
