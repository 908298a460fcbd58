/*
 * Wraps an environment-variable handler that MethodPointer calls with the sender, the
 * TElSSHTunnelConnection, and the variable's name and value strings.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHEnvironmentVariableReceivedEvent extends MethodPointer
{
	public TSSHEnvironmentVariableReceivedEvent()
	{
		super();
	}

	public TSSHEnvironmentVariableReceivedEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHEnvironmentVariableReceivedEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * Name and Value are both String.class, so only their order tells them apart. Swapping them in
	 * invoke would still pass type checks.
	 */
	@SuppressWarnings("unchecked")
	public TSSHEnvironmentVariableReceivedEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshEnvironmentVariableReceivedEventCallback", new Class[]{EventSender.class, obnorix.SSHCommon.TElSSHTunnelConnection.class, String.class, String.
			class});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * Name comes before Value, as in the Class array.
	 */
	public final void invoke(EventSender Sender, obnorix.SSHCommon.TElSSHTunnelConnection Connection, String Name, String Value)
	{
		invokeObjectFunc(new Object[]{Sender, Connection, Name, Value});
	}




	public static interface Callback
	{
				void tsshEnvironmentVariableReceivedEventCallback(EventSender Sender, obnorix.SSHCommon.TElSSHTunnelConnection Connection, String Name, String Value);
	}
}
