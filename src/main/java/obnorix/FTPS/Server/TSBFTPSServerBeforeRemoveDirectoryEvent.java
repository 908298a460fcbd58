/*
 * Wraps a callback taking a sender, a directory and a TSBInteger action as an event object; invoke
 * forwards the three arguments in that order through invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeRemoveDirectoryEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbftpsServerBeforeRemoveDirectoryEventCallback(DestructibleObject Sender, String Directory, TSBInteger Action);
	}

	public TSBFTPSServerBeforeRemoveDirectoryEvent(Object cls, String name, Class[] types) 
	{
		super(cls, name, types);
	}

	public TSBFTPSServerBeforeRemoveDirectoryEvent(MethodRecord method) 
	{
		super(method);
	}

	public TSBFTPSServerBeforeRemoveDirectoryEvent(Callback method) 
	{
		// Builds the binding on a temporary invoker by name and these parameter types, which must
		// match the Callback method, then copies its method record here.
		new VirtualClassMethodInvoker(method, "tsbftpsServerBeforeRemoveDirectoryEventCallback", new Class[]{ DestructibleObject.class,
				String.class, TSBInteger.class }).method.fpcDeepCopy(this.method);
	}

	public TSBFTPSServerBeforeRemoveDirectoryEvent() 
	{
	}

	public final void invoke(final DestructibleObject Sender, final String Directory, final TSBInteger Action)
	{
		invokeObjectFunc(new Object[]{ Sender, Directory, Action });
	}

}
