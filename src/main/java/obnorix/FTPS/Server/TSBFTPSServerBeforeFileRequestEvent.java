/*
 * Wraps a callback taking a sender, a path and a TSBBoolean accept holder as an event object;
 * invoke forwards the three arguments in that order through invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerBeforeFileRequestEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbftpsServerBeforeFileRequestEventCallback(DestructibleObject Sender, String Path, TSBBoolean Accept);
	}

	public TSBFTPSServerBeforeFileRequestEvent(Object cls, String name, Class[] types) 
	{
		super(cls, name, types);
	}

	public TSBFTPSServerBeforeFileRequestEvent(MethodRecord method) 
	{
		super(method);
	}

	public TSBFTPSServerBeforeFileRequestEvent(Callback method) 
	{
		// Builds the binding on a temporary invoker, looked up by name and these parameter types,
		// and copies its method record into this one.
		new VirtualClassMethodInvoker(method, "tsbftpsServerBeforeFileRequestEventCallback", new Class[]{ DestructibleObject.class,
				String.class, TSBBoolean.class }).method.fpcDeepCopy(this.method);
	}

	public TSBFTPSServerBeforeFileRequestEvent() 
	{
	}

	public final void invoke(final DestructibleObject Sender, final String Path, final TSBBoolean Accept)
	{
		invokeObjectFunc(new Object[]{ Sender, Path, Accept });
	}

}
