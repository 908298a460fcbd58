/*
 * Wraps a callback that receives a sender, a String array and a TSBBoolean, and stores it as a
 * MethodPointer that invoke fires. The target can be a Callback, an object named with a method
 * name and parameter types, or a closure descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBSftpFileNameChangeNeededEvent extends MethodPointer {
	public interface Callback {
		void tsbSftpFileNameChangeNeededEventCallback(EventSender sender, String[] FileName, TSBBoolean Retry);
	}
	
	public TSBSftpFileNameChangeNeededEvent() {}
	public TSBSftpFileNameChangeNeededEvent(Callback callbackProc) {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpFileNameChangeNeededEventCallback", new Class[] {EventSender.class, String[].class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	public TSBSftpFileNameChangeNeededEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpFileNameChangeNeededEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	/**
	 * FileName and Retry go into the argument array as the caller's own references, and invoke
	 * makes no copy of either.
	 */
	public final void invoke(EventSender sender, String[] FileName, TSBBoolean Retry) {
		invokeObjectFunc(new Object[] {sender, FileName, Retry});
	}
}
