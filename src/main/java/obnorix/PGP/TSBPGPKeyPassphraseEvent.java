/*
 * Routes a request for a secret key's passphrase through the inherited invoker. The arguments are
 * the sender, the key, a TSBString hint and a TSBBoolean cancel holder. A constructor binds the
 * method, and invoke sends the four values as one Object array.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBPGPKeyPassphraseEvent extends VirtualClassMethodInvoker {

	public TSBPGPKeyPassphraseEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		TElPGPCustomSecretKey Key,
		TSBString Hint,
		TSBBoolean Cancel
	) {
		// Hint and Cancel are passed as wrapper objects rather than a String and a primitive. The
		// array order must match the binding list.
		invokeObjectFunc(new Object[] {
			Sender,
			Key,
			Hint,
			Cancel
		});
	}


	public TSBPGPKeyPassphraseEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpKeyPassphraseEventCallback(
			DestructibleObject Sender,
			TElPGPCustomSecretKey Key,
			TSBString Hint,
			TSBBoolean Cancel
		);
	}

	/**
	 * The implicit superclass constructor runs first. The lookup then needs the Callback method to
	 * take exactly these four types in this order.
	 */
	public TSBPGPKeyPassphraseEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpKeyPassphraseEventCallback", new Class[] { DestructibleObject.class, TElPGPCustomSecretKey.class, TSBString.class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPKeyPassphraseEvent() {
		super();
	}

}
