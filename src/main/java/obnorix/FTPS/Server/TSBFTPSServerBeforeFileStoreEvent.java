/*
 * Wraps a callback taking a sender, a path, a long offset, a truncate flag and a TSBInteger action
 * as an event object; invoke forwards the five arguments in that order through invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeFileStoreEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbftpsServerBeforeFileStoreEventCallback(DestructibleObject Sender, String Path, long Offset, boolean Truncate, TSBInteger Action);
	}

	public TSBFTPSServerBeforeFileStoreEvent(Object cls, String name, Class[] types) 
	{
		super(cls, name, types);
	}

	public TSBFTPSServerBeforeFileStoreEvent(MethodRecord method) 
	{
		super(method);
	}

	public TSBFTPSServerBeforeFileStoreEvent(Callback method) 
	{
		// Offset and truncate appear as primitive long and boolean in the type list, matching the
		// Callback method so the lookup finds it.
		new VirtualClassMethodInvoker(method, "tsbftpsServerBeforeFileStoreEventCallback", new Class[]{ DestructibleObject.class,
				String.class, long.class, boolean.class, TSBInteger.class }).method.fpcDeepCopy(this.method);
	}

	public TSBFTPSServerBeforeFileStoreEvent() 
	{
	}

	public final void invoke(final DestructibleObject Sender, final String Path, long Offset, boolean Truncate, final TSBInteger Action)
	{
		invokeObjectFunc(new Object[]{ Sender, Path, Offset, Truncate, Action });
	}

}
