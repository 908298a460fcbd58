/*
 * Wraps a callback with no arguments that returns a boolean in a MethodPointer. invoke fires it
 * and unboxes the result.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public final class TSSHMessageLoopEvent extends MethodPointer {
	public TSSHMessageLoopEvent() {
		super();
	}

	public TSSHMessageLoopEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHMessageLoopEvent(final Callback callback) {
		// An empty Class array matches the parameterless tsshMessageLoopEventCallback.
		new MethodPointer(callback, "tsshMessageLoopEventCallback", new Class[]{}).method.fpcDeepCopy(method);
	}
	public TSSHMessageLoopEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final boolean invoke() {
		// The result is cast to Boolean and unboxed. A null result throws NullPointerException,
		// and a non-Boolean result throws ClassCastException.
		return (Boolean)invokeObjectFunc(new Object[]{});
	}

	public interface Callback {
		boolean tsshMessageLoopEventCallback();
	}
}
