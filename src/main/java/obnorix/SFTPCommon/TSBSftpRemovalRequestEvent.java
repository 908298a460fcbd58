/*
 * Wraps a handler that gets a sender and a path and returns an int, which invoke casts to Integer
 * and unboxes before returning. The handler is bound from a Callback, an object with a method name
 * and parameter types, or a closure descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSftpRemovalRequestEvent extends MethodPointer {
	public interface Callback {
		int tsbSftpRemovalRequestEventCallback(EventSender sender, String Path);
	}
	
	public TSBSftpRemovalRequestEvent() {}
	public TSBSftpRemovalRequestEvent(Callback callbackProc) {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpRemovalRequestEventCallback", new Class[] {EventSender.class, String.class}).method.fpcDeepCopy(method);
	}
	public TSBSftpRemovalRequestEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpRemovalRequestEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	/**
	 * A null result from the handler makes the unboxing throw NullPointerException.
	 */
	public final int invoke(EventSender sender, String Path) {
		return (Integer) invokeObjectFunc(new Object[] {sender, Path});
		
	}
}
