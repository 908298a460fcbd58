/*
 * Event wrapper whose handler gets a sender, a long count and a
 * TElOfficeCreateTemporaryStreamEventParams object and returns nothing. The target comes from a
 * Callback, a holder with a method name and parameter types, or a MethodRecord, and invoke
 * forwards the three arguments through invokeObjectFunc.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBOfficeCreateTemporaryStreamEvent extends VirtualClassMethodInvoker {

	public interface Callback {
		public void tsbOfficeCreateTemporaryStreamEventCallback(DestructibleObject sender, long sectorsNeededExtra, TElOfficeCreateTemporaryStreamEventParams params);
	}

	public TSBOfficeCreateTemporaryStreamEvent(Object holder , String methodName , Class [] methodArgsTypes) {
		super(holder, methodName, methodArgsTypes);
	}

	/**
	 * The middle type is long.class, the primitive, matching the Callback's long parameter rather
	 * than Long.
	 */
	public TSBOfficeCreateTemporaryStreamEvent(Callback callback) {
		// bind a temporary invoker to the callback and take over its method record
		new VirtualClassMethodInvoker(callback, "tsbOfficeCreateTemporaryStreamEventCallback", new Class[] {DestructibleObject.class, long.class, TElOfficeCreateTemporaryStreamEventParams.class}).method
				.fpcDeepCopy(method);
	}

	public TSBOfficeCreateTemporaryStreamEvent(MethodRecord method) {
		super(method);
	}

	public TSBOfficeCreateTemporaryStreamEvent() {
	}

	public final void invoke(DestructibleObject sender, long sectorsNeededExtra, TElOfficeCreateTemporaryStreamEventParams params) {
		// The long is boxed with Long.valueOf because the argument array can hold only objects.
		invokeObjectFunc(new Object[] {sender, Long.valueOf(sectorsNeededExtra), params});
	}

}
