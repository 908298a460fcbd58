/*
 * Wraps a callback taking a sender, a path, a long offset and a TSBInteger action as an event
 * object; invoke forwards the four arguments in that order through invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeFileRetrieveEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbftpsServerBeforeFileRetrieveEventCallback(DestructibleObject Sender, String Path, long Offset, TSBInteger Action);
	}

	public TSBFTPSServerBeforeFileRetrieveEvent(Object cls, String name, Class[] types) 
	{
		super(cls, name, types);
	}

	public TSBFTPSServerBeforeFileRetrieveEvent(MethodRecord method) 
	{
		super(method);
	}

	public TSBFTPSServerBeforeFileRetrieveEvent(Callback method) 
	{
		// The offset is listed as primitive long to match the Callback signature, so the lookup by
		// name and types finds it.
		new VirtualClassMethodInvoker(method, "tsbftpsServerBeforeFileRetrieveEventCallback", new Class[]{ DestructibleObject.class,
				String.class, long.class, TSBInteger.class }).method.fpcDeepCopy(this.method);
	}

	public TSBFTPSServerBeforeFileRetrieveEvent() 
	{
	}

	public final void invoke(final DestructibleObject Sender, final String Path, long Offset, final TSBInteger Action)
	{
		// Offset is autoboxed to Long to fit the Object array.
		invokeObjectFunc(new Object[]{ Sender, Path, Offset, Action });
	}

}
