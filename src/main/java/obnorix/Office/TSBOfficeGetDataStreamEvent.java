/*
 * Event wrapper for a handler that takes a sender and a part ID string and returns a TElStream.
 * Binding works from a Callback, a holder with a method name and types, or a MethodRecord, and
 * invoke passes both arguments to invokeObjectFunc and casts what comes back.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;

public final class TSBOfficeGetDataStreamEvent extends VirtualClassMethodInvoker {

	public interface Callback {
		public TElStream tsbOfficeGetDataStreamEventCallback(DestructibleObject sender, String partID);
	}

	public TSBOfficeGetDataStreamEvent(Object holder , String methodName , Class [] methodArgsTypes) {
		super(holder, methodName, methodArgsTypes);
	}

	public TSBOfficeGetDataStreamEvent(Callback callback) {
		// bind a temporary invoker to the callback and take over its method record
		new VirtualClassMethodInvoker(callback, "tsbOfficeGetDataStreamEventCallback", new Class[] {DestructibleObject.class, String.class}).method
				.fpcDeepCopy(method);
	}

	public TSBOfficeGetDataStreamEvent(MethodRecord method) {
		super(method);
	}

	public TSBOfficeGetDataStreamEvent() {
	}

	public final TElStream invoke(DestructibleObject sender, String partID) {
		// A null result passes the cast and reaches the caller as null, while a result of another
		// type throws ClassCastException.
		return (TElStream) invokeObjectFunc(new Object[] {sender, partID});
	}

}
