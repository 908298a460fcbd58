/*
 * Wraps a handler for the outcome of a file operation and fires it through invoke. The handler
 * gets the operation code, both paths, an error code and message, and a TSBBoolean Success.
 * Binding works from a Callback, an object with a method name and parameter types, or a closure
 * descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBSftpFileOperationResultEvent extends MethodPointer {
	public interface Callback {
		void tsbSftpFileOperationResultEventCallback(EventSender sender, TSBSftpFileOperation OperationCode, String Path, String TargetPath, int ErrorCode, String ErrorMessage, TSBBoolean Success);
	}
	
	public TSBSftpFileOperationResultEvent() {}
	public TSBSftpFileOperationResultEvent(Callback callbackProc) {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpFileOperationResultEventCallback", new Class[] {EventSender.class, TSBSftpFileOperation.class, String.class, String.class, int.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	public TSBSftpFileOperationResultEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpFileOperationResultEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	/**
	 * ErrorCode is autoboxed to Integer when packed, which matches the int.class entry given at
	 * binding time. The seven arguments keep their declared order.
	 */
	public final void invoke(EventSender sender, TSBSftpFileOperation OperationCode, String Path, String TargetPath, int ErrorCode, String ErrorMessage, TSBBoolean Success) {
		invokeObjectFunc(new Object[] {sender, OperationCode, Path, TargetPath, ErrorCode, ErrorMessage, Success});
	}
}
