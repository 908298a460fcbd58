/*
 * Routes an encrypt request to a handler through the reflective invoker. invoke boxes its eleven
 * arguments into an Object array for invokeObjectFunc, and the Callback constructor resolves the
 * interface method named below with a matching Class list. Adding or reordering a parameter
 * therefore means editing all three in step.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public final class TSBKMIPBuiltInEncryptEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInEncryptEvent(MethodRecord method) {
		super (method);
	}

	public final void invoke(DestructibleObject sender, long connection_id, String key_id, byte[] data, boolean init_indicator, boolean final_indicator, TSBSymmetricCryptoMode cryptomode, int tag_length, TSBSymmetricCipherPadding padding, boolean random_iv, TElKMIPBuiltInEncryptEventParams params) {
		// The three boolean flags, connection_id and tag_length are boxed here. params is passed
		// by reference, so changes the handler makes to it are visible after the call.
		this.invokeObjectFunc(new Object[] {(Object)sender,connection_id,key_id,data,init_indicator,final_indicator,cryptomode,tag_length,padding,random_iv,params});
	}

	public interface Callback { 

		public void tsbkmipBuiltInEncryptEventCallback(DestructibleObject sender, long connection_id, String key_id, byte[] data, boolean init_indicator, boolean final_indicator, TSBSymmetricCryptoMode cryptomode, int tag_length, TSBSymmetricCipherPadding padding, boolean random_iv, TElKMIPBuiltInEncryptEventParams params);
	}

	@SuppressWarnings("rawtypes")
	public TSBKMIPBuiltInEncryptEvent(Object aTarget, String aMethodName, Class[] argsClasses) {
		super (aTarget, aMethodName, argsClasses);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TSBKMIPBuiltInEncryptEvent(Callback aCallback)  {
		try {
			Class cls = java.lang.Class.forName("[B");
			// A throwaway invoker resolves the callback method, and its record's fpcDeepCopy is
			// then called with this instance's own record. The throwaway is not kept.
			new VirtualClassMethodInvoker(aCallback, "tsbkmipBuiltInEncryptEventCallback", new Class[] {
				DestructibleObject.class,
				long.class,
				java.lang.String.class,
				cls,
				boolean.class,
				boolean.class,
				obnorix.Base.TSBSymmetricCryptoMode.class,
				int.class,
				obnorix.Base.TSBSymmetricCipherPadding.class,
				boolean.class,
				TElKMIPBuiltInEncryptEventParams.class
			}).method.fpcDeepCopy(this.method);
		} catch (Throwable throwable) { throw rethrowUnchecked(throwable); }
	}

	public TSBKMIPBuiltInEncryptEvent()  {
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
		// The cast is unchecked and T is inferred as RuntimeException where this is called, so the
		// original checked exception is thrown unchanged.
		throw (T) throwable;
	}

}
