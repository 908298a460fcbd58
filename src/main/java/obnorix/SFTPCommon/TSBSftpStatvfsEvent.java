/*
 * Wraps a handler that receives a sender and a TElSftpStatVFSReply, and fires it through invoke.
 * The handler is bound from a Callback, an object with a method name and parameter types, or a
 * closure descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSftpStatvfsEvent extends MethodPointer {
	public interface Callback {
		void tsbSftpStatvfsEventCallback(EventSender sender, TElSftpStatVFSReply Reply);
	}
	
	public TSBSftpStatvfsEvent() {}
	public TSBSftpStatvfsEvent(Callback callbackProc) {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpStatvfsEventCallback", new Class[] {EventSender.class, TElSftpStatVFSReply.class}).method.fpcDeepCopy(method);
	}
	public TSBSftpStatvfsEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpStatvfsEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	/**
	 * The reply object is passed on as given, and invoke reads no return value.
	 */
	public final void invoke(EventSender sender, TElSftpStatVFSReply Reply) {
		invokeObjectFunc(new Object[] {sender, Reply});
	}
}
