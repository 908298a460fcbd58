/*
 * Wraps a handler that receives a sender and two short version numbers and returns a short, which
 * invoke hands back. Binding accepts a Callback, an object with a method name and parameter types,
 * or a closure descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSftpVersionSelectEvent extends MethodPointer {
	public interface Callback {
		short tsbSftpVersionSelectEventCallback(EventSender sender, short OldVersion, short SupportedVersion);
	}
	
	public TSBSftpVersionSelectEvent() {}
	public TSBSftpVersionSelectEvent(Callback callbackProc) {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpVersionSelectEventCallback", new Class[] {EventSender.class, short.class, short.class}).method.fpcDeepCopy(method);
	}
	public TSBSftpVersionSelectEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpVersionSelectEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	/**
	 * Both shorts box to Short, and the result must come back as a Short. For OldVersion 3 and
	 * SupportedVersion 6 the array is {s, 3, 6} as Short values, and a returned Integer would
	 * throw ClassCastException.
	 */
	public final short invoke(EventSender sender, short OldVersion, short SupportedVersion) {
		return (Short) invokeObjectFunc(new Object[] {sender, OldVersion, SupportedVersion});
		
	}
}
