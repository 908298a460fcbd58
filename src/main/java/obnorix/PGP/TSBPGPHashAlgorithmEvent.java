/*
 * Carries a hash-algorithm choice to a bound method. The callback receives a sender, key type, key
 * size, the current algorithm byte and a preferred-algorithm array. Construction binds the method,
 * with byte[] resolved at run time and ClassNotFoundException declared. invoke boxes the
 * primitives into an Object array.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPGPHashAlgorithmEvent extends VirtualClassMethodInvoker {

	public TSBPGPHashAlgorithmEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		int KeyType,
		int KeyBits,
		byte HashAlgorithm,
		final byte[] PreferredHashAlgorithms
	) {
		// KeyType and KeyBits become Integer. The hash byte becomes Byte so that it matches
		// byte.class.
		invokeObjectFunc(new Object[] {
			Sender,
			KeyType,
			KeyBits,
			(byte) (HashAlgorithm & 0xFF),
			PreferredHashAlgorithms
		});
	}

	public TSBPGPHashAlgorithmEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpHashAlgorithmEventCallback(
			DestructibleObject Sender,
			int KeyType,
			int KeyBits,
			byte HashAlgorithm,
			final byte[] PreferredHashAlgorithms
		);
	}

	/**
	 * Class.forName("[B") gives byte[].class for the last parameter, and its checked exception is
	 * declared on this constructor.
	 */
	public TSBPGPHashAlgorithmEvent(Callback source) throws ClassNotFoundException {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpHashAlgorithmEventCallback", new Class[] { DestructibleObject.class, int.class, int.class, byte.class, Class.forName("[B") }).method.fpcDeepCopy(method);
	}

	public TSBPGPHashAlgorithmEvent() {
		super();
	}

}
