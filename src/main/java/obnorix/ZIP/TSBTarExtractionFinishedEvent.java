/*
 * Wraps a listener that receives a sender and a tar directory entry, fired through a typed invoke.
 * The Callback constructor binds an implementation by name and those two parameter classes; invoke
 * forwards both in the same order and discards any result.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBTarExtractionFinishedEvent extends VirtualClassMethodInvoker 
{
	public interface Callback
	{
		public void tsbTarExtractionFinishedEventCallback( DestructibleObject sender, TElTarArchiveDirectoryEntry entry);
	}
	public final void invoke( DestructibleObject sender, TElTarArchiveDirectoryEntry entry)
  {
		// Element order must match the classes given in the Callback constructor, sender first
		// then entry.
		Object _params[] = { sender, entry  };
		super.invokeObjectFunc( _params );

	}

	public TSBTarExtractionFinishedEvent( MethodRecord method ) { super( method ); }
	public TSBTarExtractionFinishedEvent( Object obj, String func, Class _params[] ) { super( obj, func, _params ); }
	// binds the callback through a temporary invoker and copies its method record into this one
	public TSBTarExtractionFinishedEvent( Callback cb ) { new VirtualClassMethodInvoker( cb, "tsbTarExtractionFinishedEventCallback", new Class[]{DestructibleObject.class, TElTarArchiveDirectoryEntry.class} ).method.fpcDeepCopy( method ); }
	public TSBTarExtractionFinishedEvent() { }
}
