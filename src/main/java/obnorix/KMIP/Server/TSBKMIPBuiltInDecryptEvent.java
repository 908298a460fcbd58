/*
 * Wraps a handler for the decrypt step, the widest signature here, with eleven arguments: the Key
 * string, authenticated-data and nonce arrays, integrity and final-encoding flags, mode, key size,
 * padding and a params object.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public final class TSBKMIPBuiltInDecryptEvent extends VirtualClassMethodInvoker {
	public static interface Callback {
		void tsbkmipBuiltInDecryptEventCallback(DestructibleObject Sender, long AConnection, 
			String Key, byte[] AuthenticatedData, byte[] Nonce, boolean IntegrityCheck, 
			boolean IncludeFinalEncodingStep, TSBSymmetricCryptoMode Mode, int KeySize, TSBSymmetricCipherPadding Padding, 
			TElKMIPBuiltInDecryptEventParams Params);
	}

	public TSBKMIPBuiltInDecryptEvent(MethodRecord method) {
		super(method);
    }

	public final void invoke(DestructibleObject Sender, long AConnection, 
		String Key, byte[] AuthenticatedData, byte[] Nonce, boolean IntegrityCheck, 
		boolean IncludeFinalEncodingStep, TSBSymmetricCryptoMode Mode, int KeySize, TSBSymmetricCipherPadding Padding, 
		TElKMIPBuiltInDecryptEventParams Params) {
		// The array holds the caller's own byte arrays for AuthenticatedData and Nonce, not copies
		// made here, while the two flags and KeySize are boxed to Boolean and Integer.
		invokeObjectFunc(new Object[]{Sender, AConnection, Key, AuthenticatedData, Nonce, IntegrityCheck, IncludeFinalEncodingStep, Mode, KeySize, Padding, Params});
	}

	public TSBKMIPBuiltInDecryptEvent(Object target, String static_method_name, Class[] params) {
		super(target, static_method_name, params);
	}

	public TSBKMIPBuiltInDecryptEvent(Callback callback) {
		// The two byte arrays sit next to each other, as do the two boolean flags, so swapping
		// either pair would still compile; the order here and in invoke must follow the Callback
		// declaration exactly.
		new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInDecryptEventCallback", new Class[]{DestructibleObject.class, long.class,
			String.class, byte[].class, byte[].class, boolean.class, 
			boolean.class, TSBSymmetricCryptoMode.class, int.class, TSBSymmetricCipherPadding.class, 
			TElKMIPBuiltInDecryptEventParams.class}).method.fpcDeepCopy(method);	
	}

	public TSBKMIPBuiltInDecryptEvent() {
		super();
	}

}
