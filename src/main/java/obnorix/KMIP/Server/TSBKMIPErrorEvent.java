/*
 * Reports an error code and message to one handler through the inherited reflective invoker.
 * Unlike the request events, it carries no sender or connection ID, only the two values that
 * invoke forwards.
 */
package obnorix.KMIP.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPErrorEvent extends VirtualClassMethodInvoker {
	public interface Callback {
		void tsbkmipErrorEventCallback(long ErrorCode, String ErrorMessage);
	}

	public TSBKMIPErrorEvent(MethodRecord ranMethod) {
		super(ranMethod);
	}
	public TSBKMIPErrorEvent(Object object, String methodName, Class parameterTypes[]) {
		super(object, methodName, parameterTypes);
	}

	public final void invoke(long ErrorCode, String ErrorMessage) {
		// The long ErrorCode is autoboxed to Long when it is placed in the Object array, matching
		// the Long.TYPE entry in the binding.
		invokeObjectFunc(new Object[]{ ErrorCode, ErrorMessage});
	}


	public TSBKMIPErrorEvent(Callback target) {
		// bind the callback in a temporary invoker and copy its method record into this one
		new VirtualClassMethodInvoker(target, "tsbkmipErrorEventCallback", new Class[] {Long.TYPE, String.class}).method.fpcDeepCopy(method);
	}

    public TSBKMIPErrorEvent() {
      super();
    }
}
