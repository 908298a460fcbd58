/*
 * Wraps a callback taking a sender, a directory and a TSBInteger action as an event object; invoke
 * forwards the three arguments in that order through invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeMakeDirectoryEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbftpsServerBeforeMakeDirectoryEventCallback(DestructibleObject Sender, String Directory, TSBInteger Action);
	}

	public TSBFTPSServerBeforeMakeDirectoryEvent(Object cls, String name, Class[] types) 
	{
		super(cls, name, types);
	}

	public TSBFTPSServerBeforeMakeDirectoryEvent(MethodRecord method) 
	{
		super(method);
	}

	public TSBFTPSServerBeforeMakeDirectoryEvent(Callback method) 
	{
		// Builds the binding on a temporary invoker by name and these parameter types, which must
		// match the Callback method, then copies its method record here.
		new VirtualClassMethodInvoker(method, "tsbftpsServerBeforeMakeDirectoryEventCallback", new Class[]{ DestructibleObject.class,
				String.class, TSBInteger.class }).method.fpcDeepCopy(this.method);
	}

	public TSBFTPSServerBeforeMakeDirectoryEvent() 
	{
	}

	public final void invoke(final DestructibleObject Sender, final String Directory, final TSBInteger Action)
	{
		invokeObjectFunc(new Object[]{ Sender, Directory, Action });
	}

}
