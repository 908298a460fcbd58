/*
 * Wraps a callback taking a sender, a file path and a TSBInteger action as an event object; invoke
 * forwards the three arguments in that order through invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeRemoveFileEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbftpsServerBeforeRemoveFileEventCallback(DestructibleObject Sender, String Path, TSBInteger Action);
	}

	public TSBFTPSServerBeforeRemoveFileEvent(Object cls, String name, Class[] types) 
	{
		super(cls, name, types);
	}

	public TSBFTPSServerBeforeRemoveFileEvent(MethodRecord method) 
	{
		super(method);
	}

	public TSBFTPSServerBeforeRemoveFileEvent(Callback method) 
	{
		// Builds the binding on a temporary invoker, looked up by name and these parameter types,
		// and copies its method record into this one.
		new VirtualClassMethodInvoker(method, "tsbftpsServerBeforeRemoveFileEventCallback", new Class[]{ DestructibleObject.class,
				String.class, TSBInteger.class }).method.fpcDeepCopy(this.method);
	}

	public TSBFTPSServerBeforeRemoveFileEvent() 
	{
	}

	public final void invoke(final DestructibleObject Sender, final String Path, final TSBInteger Action)
	{
		invokeObjectFunc(new Object[]{ Sender, Path, Action });
	}

}
