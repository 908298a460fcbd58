/*
 * Holds a handler that takes no parameters and returns a boolean, and calls it through invoke. The
 * handler is bound from a Callback, an object and method name, or a closure descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

public final class TSBSftpMessageLoopEvent extends MethodPointer {
	public interface Callback {
		boolean tsbSftpMessageLoopEventCallback();
	}
	
	public TSBSftpMessageLoopEvent() {}
	public TSBSftpMessageLoopEvent(Callback callbackProc) {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpMessageLoopEventCallback", new Class[] {}).method.fpcDeepCopy(method);
	}
	public TSBSftpMessageLoopEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpMessageLoopEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	/**
	 * The boxed result is cast to Boolean and unboxed. A null result throws NullPointerException,
	 * and a non-Boolean one throws ClassCastException.
	 */
	public final boolean invoke() {
		return (Boolean) invokeObjectFunc(new Object[] {});
		
	}
}
