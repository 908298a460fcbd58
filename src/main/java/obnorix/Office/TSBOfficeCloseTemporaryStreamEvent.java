/*
 * Event wrapper whose handler gets a sender and a TElStream and returns nothing. A Callback, a
 * holder plus a method name and parameter types, or a MethodRecord can supply the target, and
 * invoke forwards both arguments in order to invokeObjectFunc and ignores its result.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;

public final class TSBOfficeCloseTemporaryStreamEvent extends VirtualClassMethodInvoker {

	public interface Callback {
		public void tsbOfficeCloseTemporaryStreamEventCallback(DestructibleObject sender, TElStream stream);
	}

	public TSBOfficeCloseTemporaryStreamEvent(Object holder , String methodName , Class [] methodArgsTypes) {
		super(holder, methodName, methodArgsTypes);
	}

	public TSBOfficeCloseTemporaryStreamEvent(Callback callback) {
		// bind a temporary invoker to the callback and take over its method record
		new VirtualClassMethodInvoker(callback, "tsbOfficeCloseTemporaryStreamEventCallback", new Class[] {DestructibleObject.class, TElStream.class}).method
				.fpcDeepCopy(method);
	}

	public TSBOfficeCloseTemporaryStreamEvent(MethodRecord method) {
		super(method);
	}

	public TSBOfficeCloseTemporaryStreamEvent() {
	}

	/**
	 * The argument order here must match the DestructibleObject, TElStream order of the Callback
	 * signature.
	 */
	public final void invoke(DestructibleObject sender, TElStream stream) {
		invokeObjectFunc(new Object[] {sender, stream});
	}

}
