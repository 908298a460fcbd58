/*
 * Adapts a callback that takes a sender and a byte-array handle into a MethodPointer that invoke
 * can fire. Construction binds a Callback, an object with a method name and parameter types, or a
 * closure descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSftpFileOpenEvent extends MethodPointer {
	public interface Callback {
		void tsbSftpFileOpenEventCallback(EventSender sender, byte[] Handle);
	}
	
	public TSBSftpFileOpenEvent() {}
	/**
	 * Class.forName("[B") resolves the byte[] class. Its checked ClassNotFoundException is why
	 * this constructor declares throws.
	 */
	public TSBSftpFileOpenEvent(Callback callbackProc) throws ClassNotFoundException {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpFileOpenEventCallback", new Class[] {EventSender.class, Class.forName("[B")}).method.fpcDeepCopy(method);
	}
	public TSBSftpFileOpenEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpFileOpenEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	public final void invoke(EventSender sender, byte[] Handle) {
		invokeObjectFunc(new Object[] {sender, Handle});
	}
}
