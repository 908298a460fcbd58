/*
 * Reports progress to a bound method. The arguments are a sender, a total, a current position and
 * a TSBBoolean cancel holder. One constructor binds the method, and invoke boxes the two long
 * values and forwards all four arguments in an Object array.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBPGPProgressEvent extends VirtualClassMethodInvoker {

	public TSBPGPProgressEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		long Total,
		long Position,
		TSBBoolean Cancel
	) {
		// Total and Position are autoboxed to Long, matching the long.class entries. Swapping them
		// in the array would swap them in the callback.
		invokeObjectFunc(new Object[] {
			Sender,
			Total,
			Position,
			Cancel
		});
	}

	public TSBPGPProgressEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpProgressEventCallback(
			DestructibleObject Sender,
			long Total,
			long Position,
			TSBBoolean Cancel
		);
	}

	/**
	 * This binds by name and the types DestructibleObject, long, long, TSBBoolean, in the same
	 * order as the interface method.
	 */
	public TSBPGPProgressEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpProgressEventCallback", new Class[] { DestructibleObject.class, long.class, long.class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPProgressEvent() {
		super();
	}

}
