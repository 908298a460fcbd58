/*
 * Wraps a subsystem handler that MethodPointer calls with the sender, a Host string, the
 * TElSSHTunnelConnection and a TSBBoolean Allow object.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHBeforeOpenSubsystemEvent extends MethodPointer
{
	public TSSHBeforeOpenSubsystemEvent()
	{
		super();
	}

	public TSSHBeforeOpenSubsystemEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHBeforeOpenSubsystemEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * String comes before TElSSHTunnelConnection here, the reverse of the command event. invoke
	 * and Callback follow the same order, so a change to one must be made in all three.
	 */
	@SuppressWarnings("unchecked")
	public TSSHBeforeOpenSubsystemEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshBeforeOpenSubsystemEventCallback", new Class[]{EventSender.class, String.class, obnorix.SSHCommon.TElSSHTunnelConnection.class, TSBBoolean.
			class});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * Host and Connection are packed in that order.
	 */
	public final void invoke(EventSender Sender, String Host, obnorix.SSHCommon.TElSSHTunnelConnection Connection, TSBBoolean Allow)
	{
		invokeObjectFunc(new Object[]{Sender, Host, Connection, Allow});
	}




	public static interface Callback
	{
				void tsshBeforeOpenSubsystemEventCallback(EventSender Sender, String Host, obnorix.SSHCommon.TElSSHTunnelConnection Connection, TSBBoolean Allow);
	}
}
