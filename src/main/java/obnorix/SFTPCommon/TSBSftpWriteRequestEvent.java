/*
 * Wraps a write handler that gets a sender, a byte-array handle, a data buffer, an int length, a
 * long offset, an int mode and a lock flag. It returns an int, which invoke passes back. Binding
 * accepts a Callback, an object with a method name and parameter types, or a closure descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSftpWriteRequestEvent extends MethodPointer {
	public interface Callback {
		int tsbSftpWriteRequestEventCallback(EventSender sender, byte[] Handle, byte[] Data, int Length, long Offset, int AsciiTransferMode, boolean Lock);
	}
	
	public TSBSftpWriteRequestEvent() {}
	public TSBSftpWriteRequestEvent(Callback callbackProc) throws ClassNotFoundException {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpWriteRequestEventCallback", new Class[] {EventSender.class, Class.forName("[B"), Class.forName("[B"), int.class, long.class, int.class, boolean.class}).method.fpcDeepCopy(method);
	}
	public TSBSftpWriteRequestEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpWriteRequestEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	/**
	 * Length, Offset, AsciiTransferMode and Lock box to Integer, Long, Integer and Boolean. A null
	 * result throws NullPointerException on unboxing.
	 */
	public final int invoke(EventSender sender, byte[] Handle, byte[] Data, int Length, long Offset, int AsciiTransferMode, boolean Lock) {
		return (Integer) invokeObjectFunc(new Object[] {sender, Handle, Data, Length, Offset, AsciiTransferMode, Lock});
		
	}
}
