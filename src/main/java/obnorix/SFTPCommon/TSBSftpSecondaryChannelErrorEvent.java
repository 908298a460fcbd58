/*
 * Wraps a handler for an error on a tunnel. It receives a sender, a TElCustomSSHTunnel and an int
 * error code, and invoke forwards them in that order. Binding accepts a Callback, an object with a
 * method name and parameter types, or a closure descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.SSHCommon.TElCustomSSHTunnel;

public final class TSBSftpSecondaryChannelErrorEvent extends MethodPointer {
	public interface Callback {
		void tsbSftpSecondaryChannelErrorEventCallback(EventSender Sender, TElCustomSSHTunnel Tunnel, int ErrorCode);
	}
	
	public TSBSftpSecondaryChannelErrorEvent() {}
	public TSBSftpSecondaryChannelErrorEvent(Callback callbackProc) {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpSecondaryChannelErrorEventCallback", new Class[] {EventSender.class, TElCustomSSHTunnel.class, int.class}).method.fpcDeepCopy(method);
	}
	public TSBSftpSecondaryChannelErrorEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpSecondaryChannelErrorEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	/**
	 * ErrorCode is autoboxed to Integer inside the argument array.
	 */
	public final void invoke(EventSender Sender, TElCustomSSHTunnel Tunnel, int ErrorCode) {
		invokeObjectFunc(new Object[] {Sender, Tunnel, ErrorCode});
	}
}
