/*
 * Wraps a handler that receives a sender and a TElCustomSSHTunnel, stores it as a MethodPointer
 * and forwards both through invoke. Construction binds a Callback, an object with a method name
 * and parameter types, or a closure descriptor.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.SSHCommon.TElCustomSSHTunnel;

public final class TSBSftpSecondaryChannelEvent extends MethodPointer {
	public interface Callback {
		void tsbSftpSecondaryChannelEventCallback(EventSender Sender, TElCustomSSHTunnel Tunnel);
	}
	
	public TSBSftpSecondaryChannelEvent() {}
	/**
	 * The name string and Class array must match the Callback method's name and parameters,
	 * because the compiler does not check this string against the interface.
	 */
	public TSBSftpSecondaryChannelEvent(Callback callbackProc) {
		// bind the callback on a temporary pointer and copy its method into this one
		new MethodPointer(callbackProc, "tsbSftpSecondaryChannelEventCallback", new Class[] {EventSender.class, TElCustomSSHTunnel.class}).method.fpcDeepCopy(method);
	}
	public TSBSftpSecondaryChannelEvent(Object self, String methodName, Class[] argTypes) {
		super(self, methodName, argTypes);
	}
	public TSBSftpSecondaryChannelEvent(ClassTypeDescriptor methodClosureDescr) {
		super(methodClosureDescr);
	}

	
	public final void invoke(EventSender Sender, TElCustomSSHTunnel Tunnel) {
		invokeObjectFunc(new Object[] {Sender, Tunnel});
	}
}
