/*
 * Requests a password for a piece of ciphertext. The arguments are the sender, the ciphertext
 * object and a TSBString password holder. They are forwarded to the bound method by invoke as an
 * Object array after one of the constructors has set the target.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBString;

public final class TSBPGPPasswordEvent extends VirtualClassMethodInvoker {

	public TSBPGPPasswordEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		DestructibleObject Ciphertext,
		TSBString Password
	) {
		// Sender and Ciphertext are both typed DestructibleObject, so only their position in the
		// array distinguishes them.
		invokeObjectFunc(new Object[] {
			Sender,
			Ciphertext,
			Password
		});
	}

	public TSBPGPPasswordEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpPasswordEventCallback(
			DestructibleObject Sender,
			DestructibleObject Ciphertext,
			TSBString Password
		);
	}

	/**
	 * Two DestructibleObject entries lead the type list, matching the Callback method's first two
	 * parameters in order.
	 */
	public TSBPGPPasswordEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpPasswordEventCallback", new Class[] { DestructibleObject.class, DestructibleObject.class, TSBString.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPPasswordEvent() {
		super();
	}

}
