/*
 * Wraps a callback taking a sender, a file mask and a TSBInteger action as an event object; invoke
 * forwards the three arguments in that order through invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeFileListEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbftpsServerBeforeFileListEventCallback(DestructibleObject Sender, String Mask, TSBInteger Action);
	}

	public TSBFTPSServerBeforeFileListEvent(Object cls, String name, Class[] types) 
	{
		super(cls, name, types);
	}

	public TSBFTPSServerBeforeFileListEvent(MethodRecord method) 
	{
		super(method);
	}

	public TSBFTPSServerBeforeFileListEvent(Callback method) 
	{
		// Builds the binding on a temporary invoker, looked up by name and these parameter types,
		// and copies its method record into this one.
		new VirtualClassMethodInvoker(method, "tsbftpsServerBeforeFileListEventCallback", new Class[]{ DestructibleObject.class,
				String.class, TSBInteger.class }).method.fpcDeepCopy(this.method);
	}

	public TSBFTPSServerBeforeFileListEvent() 
	{
	}

	public final void invoke(final DestructibleObject Sender, final String Mask, final TSBInteger Action)
	{
		invokeObjectFunc(new Object[]{ Sender, Mask, Action });
	}

}
