/*
 * Wraps a handler that receives a sender and a message string, and fires it through invoke.
 * Binding works from a Callback, an object with a method name and parameter types, or a closure
 * descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSftpSuccessEvent extends MethodPointer {
	public interface Callback {
		void tsbSftpSuccessEventCallback(EventSender sender, String Message);
	}
	
	public TSBSftpSuccessEvent() {}
	public TSBSftpSuccessEvent(Callback callbackProc) {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpSuccessEventCallback", new Class[] {EventSender.class, String.class}).method.fpcDeepCopy(method);
	}
	public TSBSftpSuccessEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpSuccessEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	/**
	 * Sender and Message are forwarded in declaration order, and no return value is read.
	 */
	public final void invoke(EventSender sender, String Message) {
		invokeObjectFunc(new Object[] {sender, Message});
	}
}
