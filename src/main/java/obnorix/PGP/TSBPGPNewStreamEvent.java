/*
 * Announces a newly opened stream to a bound method. The arguments are the sender, the new stream
 * object and a TSBBoolean cancel holder. One of the constructors selects the method, and invoke
 * wraps the three arguments in an Object array for the inherited invoker.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBPGPNewStreamEvent extends VirtualClassMethodInvoker {

	public TSBPGPNewStreamEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		TElPGPStream NewStream,
		TSBBoolean Cancel
	) {
		// The slot order must mirror the binding list: DestructibleObject, TElPGPStream,
		// TSBBoolean.
		invokeObjectFunc(new Object[] {
			Sender,
			NewStream,
			Cancel
		});
	}

	public TSBPGPNewStreamEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpNewStreamEventCallback(
			DestructibleObject Sender,
			TElPGPStream NewStream,
			TSBBoolean Cancel
		);
	}

	/**
	 * The lookup uses the callback name and these exact parameter types. Renaming the interface
	 * method without updating this string would break the binding.
	 */
	public TSBPGPNewStreamEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpNewStreamEventCallback", new Class[] { DestructibleObject.class, TElPGPStream.class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPNewStreamEvent() {
		super();
	}

}
