/*
 * Asks a bound method for a passphrase. The arguments are the sender, a TSBString passphrase
 * holder and a TSBBoolean cancel holder. The method is fixed at construction, and invoke forwards
 * the three values as an Object array through the inherited invoker.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBPGPPassphraseEvent extends VirtualClassMethodInvoker {

	public TSBPGPPassphraseEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		TSBString Passphrase,
		TSBBoolean Cancel
	) {
		// The passphrase and cancel values travel as wrapper objects in the array. Their positions
		// must match the binding list.
		invokeObjectFunc(new Object[] {
			Sender,
			Passphrase,
			Cancel
		});
	}

	public TSBPGPPassphraseEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpPassphraseEventCallback(
			DestructibleObject Sender,
			TSBString Passphrase,
			TSBBoolean Cancel
		);
	}

	/**
	 * The Class list here must stay in step with the Callback method signature and with the order
	 * used in invoke.
	 */
	public TSBPGPPassphraseEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpPassphraseEventCallback", new Class[] { DestructibleObject.class, TSBString.class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPPassphraseEvent() {
		super();
	}

}
