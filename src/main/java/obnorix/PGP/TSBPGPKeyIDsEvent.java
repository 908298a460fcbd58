/*
 * Passes a set of key IDs to a bound method. The arguments are a sender and a byte[][] of IDs,
 * bundled into an Object array by invoke. The Callback constructor resolves the byte[][] type by
 * its JVM name and declares the checked exception.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPGPKeyIDsEvent extends VirtualClassMethodInvoker {

	public TSBPGPKeyIDsEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		final byte[][] KeyIDs
	) {
		// KeyIDs is passed as the single array reference. There is no separate count here, unlike
		// the encrypted event.
		invokeObjectFunc(new Object[] {
			Sender,
			KeyIDs
		});
	}

	public TSBPGPKeyIDsEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpKeyIDsEventCallback(
			DestructibleObject Sender,
			final byte[][] KeyIDs
		);
	}

	/**
	 * "[[B" resolves to byte[][].class, matching the KeyIDs parameter of the Callback method.
	 */
	public TSBPGPKeyIDsEvent(Callback source) throws ClassNotFoundException {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpKeyIDsEventCallback", new Class[] { DestructibleObject.class, Class.forName("[[B") }).method.fpcDeepCopy(method);
	}

	public TSBPGPKeyIDsEvent() {
		super();
	}

}
