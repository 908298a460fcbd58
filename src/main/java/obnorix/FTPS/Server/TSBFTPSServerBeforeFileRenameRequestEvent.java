/*
 * Wraps a callback taking a sender, the old and new names and a TSBBoolean accept holder as an
 * event object; invoke forwards the four arguments in that order through invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerBeforeFileRenameRequestEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbftpsServerBeforeFileRenameRequestEventCallback(DestructibleObject Sender, String OldName, String NewName, TSBBoolean Accept);
	}

	public TSBFTPSServerBeforeFileRenameRequestEvent(Object cls, String name, Class[] types) 
	{
		super(cls, name, types);
	}

	public TSBFTPSServerBeforeFileRenameRequestEvent(MethodRecord method) 
	{
		super(method);
	}

	public TSBFTPSServerBeforeFileRenameRequestEvent(Callback method) 
	{
		// Builds the binding on a temporary invoker by name and these parameter types, which must
		// match the Callback method, then copies its method record here.
		new VirtualClassMethodInvoker(method, "tsbftpsServerBeforeFileRenameRequestEventCallback", new Class[]{ DestructibleObject.class,
				String.class, String.class, TSBBoolean.class }).method.fpcDeepCopy(this.method);
	}

	public TSBFTPSServerBeforeFileRenameRequestEvent() 
	{
	}

	public final void invoke(final DestructibleObject Sender, final String OldName, final String NewName, final TSBBoolean Accept)
	{
		invokeObjectFunc(new Object[]{ Sender, OldName, NewName, Accept });
	}

}
