/*
 * Wraps a callback taking a sender, the old and new names and a TSBInteger action as an event
 * object; invoke forwards the four arguments in that order through invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeFileRenameEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbftpsServerBeforeFileRenameEventCallback(DestructibleObject Sender, String OldName, String NewName, TSBInteger Action);
	}

	public TSBFTPSServerBeforeFileRenameEvent(Object cls, String name, Class[] types) 
	{
		super(cls, name, types);
	}

	public TSBFTPSServerBeforeFileRenameEvent(MethodRecord method) 
	{
		super(method);
	}

	public TSBFTPSServerBeforeFileRenameEvent(Callback method) 
	{
		// Two String entries sit in the type list because the callback takes both names; the list
		// must match the Callback method for the lookup.
		new VirtualClassMethodInvoker(method, "tsbftpsServerBeforeFileRenameEventCallback", new Class[]{ DestructibleObject.class,
				String.class, String.class, TSBInteger.class }).method.fpcDeepCopy(this.method);
	}

	public TSBFTPSServerBeforeFileRenameEvent() 
	{
	}

	public final void invoke(final DestructibleObject Sender, final String OldName, final String NewName, final TSBInteger Action)
	{
		invokeObjectFunc(new Object[]{ Sender, OldName, NewName, Action });
	}

}
