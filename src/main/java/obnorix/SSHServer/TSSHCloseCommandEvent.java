/*
 * Wraps a close-command handler that MethodPointer calls with the sender, the
 * TElSSHTunnelConnection and the command string. It has no Allow or Accept object to set.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHCloseCommandEvent extends MethodPointer
{
	public TSSHCloseCommandEvent()
	{
		super();
	}

	public TSSHCloseCommandEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHCloseCommandEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * The Class array is the before-open command event's array without its TSBBoolean, in the same
	 * connection-then-command order.
	 */
	@SuppressWarnings("unchecked")
	public TSSHCloseCommandEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshCloseCommandEventCallback", new Class[]{EventSender.class, obnorix.SSHCommon.TElSSHTunnelConnection.class, String.class});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * All three arguments are objects, so nothing is boxed.
	 */
	public final void invoke(EventSender Sender, obnorix.SSHCommon.TElSSHTunnelConnection Connection, String Command)
	{
		invokeObjectFunc(new Object[]{Sender, Connection, Command});
	}




	public static interface Callback
	{
				void tsshCloseCommandEventCallback(EventSender Sender, obnorix.SSHCommon.TElSSHTunnelConnection Connection, String Command);
	}
}
