/*
 * Wraps a shell handler that MethodPointer calls with the sender, the TElSSHTunnelConnection and a
 * TSBBoolean Allow object.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHBeforeOpenShellEvent extends MethodPointer
{
	public TSSHBeforeOpenShellEvent()
	{
		super();
	}

	public TSSHBeforeOpenShellEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHBeforeOpenShellEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * This Class array is the close-shell event's array plus a trailing TSBBoolean, so the two
	 * Callback interfaces differ only in that Allow parameter and the method name.
	 */
	@SuppressWarnings("unchecked")
	public TSSHBeforeOpenShellEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshBeforeOpenShellEventCallback", new Class[]{EventSender.class, obnorix.SSHCommon.TElSSHTunnelConnection.class, TSBBoolean.
			class});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * Allow goes last, matching its position in the Class array.
	 */
	public final void invoke(EventSender Sender, obnorix.SSHCommon.TElSSHTunnelConnection Connection, TSBBoolean Allow)
	{
		invokeObjectFunc(new Object[]{Sender, Connection, Allow});
	}




	public static interface Callback
	{
				void tsshBeforeOpenShellEventCallback(EventSender Sender, obnorix.SSHCommon.TElSSHTunnelConnection Connection, TSBBoolean Allow);
	}
}
