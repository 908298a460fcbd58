/*
 * Stores a handler for file-operation notifications as a MethodPointer and fires it through
 * invoke. The handler gets five arguments: a sender, an operation code, a source path, a target
 * path and an event-params object. It is bound from a Callback, from an object with a method name
 * and parameter types, or from a closure descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElFileOperationEventParams;

public final class TSBSftpFileOperationEvent extends MethodPointer {
	public interface Callback {
		void tsbSftpFileOperationEventCallback(EventSender sender, TSBSftpFileOperation OperationCode, String Path, String TargetPath, TElFileOperationEventParams EventParams);
	}
	
	public TSBSftpFileOperationEvent() {}
	/**
	 * The Class array lists the five parameter types in the same order as the Callback method, so
	 * changing one means changing the other.
	 */
	public TSBSftpFileOperationEvent(Callback callbackProc) {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpFileOperationEventCallback", new Class[] {EventSender.class, TSBSftpFileOperation.class, String.class, String.class, TElFileOperationEventParams.class}).method.fpcDeepCopy(method);
	}
	public TSBSftpFileOperationEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpFileOperationEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	public final void invoke(EventSender sender, TSBSftpFileOperation OperationCode, String Path, String TargetPath, TElFileOperationEventParams EventParams) {
		invokeObjectFunc(new Object[] {sender, OperationCode, Path, TargetPath, EventParams});
	}
}
