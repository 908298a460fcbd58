/*
 * Wraps a handler that receives a sender, a TElCustomSSHTunnel and a TSBBoolean Reconnect, and
 * fires it through invoke. Binding accepts a Callback, an object with a method name and parameter
 * types, or a closure descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElCustomSSHTunnel;

public final class TSBSftpTunnelOpenFailedEvent extends MethodPointer {
	public interface Callback {
		void tsbSftpTunnelOpenFailedEventCallback(EventSender Sender, TElCustomSSHTunnel Tunnel, TSBBoolean Reconnect);
	}
	
	public TSBSftpTunnelOpenFailedEvent() {}
	public TSBSftpTunnelOpenFailedEvent(Callback callbackProc) {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpTunnelOpenFailedEventCallback", new Class[] {EventSender.class, TElCustomSSHTunnel.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	public TSBSftpTunnelOpenFailedEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpTunnelOpenFailedEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	/**
	 * Reconnect is placed in the argument array as the caller's own reference, and invoke makes no
	 * copy of it.
	 */
	public final void invoke(EventSender Sender, TElCustomSSHTunnel Tunnel, TSBBoolean Reconnect) {
		invokeObjectFunc(new Object[] {Sender, Tunnel, Reconnect});
	}
}
