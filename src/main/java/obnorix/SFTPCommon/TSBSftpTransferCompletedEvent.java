/*
 * Wraps a handler that receives a sender and an int Id, and fires it through invoke. Binding
 * accepts a Callback, an object with a method name and parameter types, or a closure descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSftpTransferCompletedEvent extends MethodPointer {
	public interface Callback {
		void tsbSftpTransferCompletedEventCallback(EventSender sender, int Id);
	}
	
	public TSBSftpTransferCompletedEvent() {}
	public TSBSftpTransferCompletedEvent(Callback callbackProc) {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpTransferCompletedEventCallback", new Class[] {EventSender.class, int.class}).method.fpcDeepCopy(method);
	}
	public TSBSftpTransferCompletedEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpTransferCompletedEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	/**
	 * Id is autoboxed to Integer, which matches the int.class entry used when binding from a
	 * Callback.
	 */
	public final void invoke(EventSender sender, int Id) {
		invokeObjectFunc(new Object[] {sender, Id});
	}
}
