/*
 * Wraps a read handler that gets a sender, a byte-array handle, a long offset and an int length.
 * It returns an int, which invoke passes back. Binding accepts a Callback, an object with a method
 * name and parameter types, or a closure descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSftpReadRequestEvent extends MethodPointer {
	public interface Callback {
		int tsbSftpReadRequestEventCallback(EventSender sender, byte[] Handle, long Offset, int Length);
	}
	
	public TSBSftpReadRequestEvent() {}
	public TSBSftpReadRequestEvent(Callback callbackProc) throws ClassNotFoundException {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpReadRequestEventCallback", new Class[] {EventSender.class, Class.forName("[B"), long.class, int.class}).method.fpcDeepCopy(method);
	}
	public TSBSftpReadRequestEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpReadRequestEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	/**
	 * Offset boxes to Long and Length to Integer. For invoke(s, h, 1024L, 512) the array is {s, h,
	 * 1024L, 512}. A null result throws NullPointerException on unboxing.
	 */
	public final int invoke(EventSender sender, byte[] Handle, long Offset, int Length) {
		return (Integer) invokeObjectFunc(new Object[] {sender, Handle, Offset, Length});
		
	}
}
