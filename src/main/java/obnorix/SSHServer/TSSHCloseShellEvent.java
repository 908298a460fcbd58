/*
 * Wraps a close-shell handler that MethodPointer calls with the sender and the
 * TElSSHTunnelConnection, with no object for a reply.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHCloseShellEvent extends MethodPointer
{
	public TSSHCloseShellEvent()
	{
		super();
	}

	public TSSHCloseShellEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHCloseShellEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * This two-entry Class array must stay in step with Callback and with the two elements that
	 * invoke packs.
	 */
	@SuppressWarnings("unchecked")
	public TSSHCloseShellEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshCloseShellEventCallback", new Class[]{EventSender.class, obnorix.SSHCommon.TElSSHTunnelConnection.
			class});
		proto.method.fpcDeepCopy(this.method);
	}

	public final void invoke(EventSender Sender, obnorix.SSHCommon.TElSSHTunnelConnection Connection)
	{
		invokeObjectFunc(new Object[]{Sender, Connection});
	}




	public static interface Callback
	{
				void tsshCloseShellEventCallback(EventSender Sender, obnorix.SSHCommon.TElSSHTunnelConnection Connection);
	}
}
