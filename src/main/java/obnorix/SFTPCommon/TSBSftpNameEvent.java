/*
 * Wraps a handler that receives a sender and a TElSftpFileInfo, stores it as a MethodPointer and
 * forwards both arguments through invoke. The target comes from a Callback, an object with a
 * method name and parameter types, or a closure descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSftpNameEvent extends MethodPointer {
	public interface Callback {
		void tsbSftpNameEventCallback(EventSender sender, TElSftpFileInfo FileInfo);
	}
	
	public TSBSftpNameEvent() {}
	public TSBSftpNameEvent(Callback callbackProc) {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpNameEventCallback", new Class[] {EventSender.class, TElSftpFileInfo.class}).method.fpcDeepCopy(method);
	}
	public TSBSftpNameEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpNameEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	/**
	 * Arguments are packed in the same order as the Class array used at binding.
	 */
	public final void invoke(EventSender sender, TElSftpFileInfo FileInfo) {
		invokeObjectFunc(new Object[] {sender, FileInfo});
	}
}
