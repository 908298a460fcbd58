/*
 * Wraps a command handler that MethodPointer calls with the sender, the TElSSHTunnelConnection,
 * the command string and a TSBBoolean Allow object.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHBeforeOpenCommandEvent extends MethodPointer
{
	public TSSHBeforeOpenCommandEvent()
	{
		super();
	}

	public TSSHBeforeOpenCommandEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHBeforeOpenCommandEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * Here the connection comes before the String, the reverse of the subsystem event, where the
	 * host string comes first. The Class array must follow this Callback.
	 */
	@SuppressWarnings("unchecked")
	public TSSHBeforeOpenCommandEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshBeforeOpenCommandEventCallback", new Class[]{EventSender.class, obnorix.SSHCommon.TElSSHTunnelConnection.class, String.class, TSBBoolean.
			class});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * All four arguments are objects, so nothing is boxed.
	 */
	public final void invoke(EventSender Sender, obnorix.SSHCommon.TElSSHTunnelConnection Connection, String Command, TSBBoolean Allow)
	{
		invokeObjectFunc(new Object[]{Sender, Connection, Command, Allow});
	}




	public static interface Callback
	{
				void tsshBeforeOpenCommandEventCallback(EventSender Sender, obnorix.SSHCommon.TElSSHTunnelConnection Connection, String Command, TSBBoolean Allow);
	}
}
