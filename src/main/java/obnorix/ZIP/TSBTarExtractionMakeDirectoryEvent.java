/*
 * Holds a bound listener for a sender and a tar directory entry and fires it through a typed
 * invoke. Binding through Callback resolves the method by name with the classes DestructibleObject
 * and TElTarArchiveDirectoryEntry; invoke packs the two values in that order.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBTarExtractionMakeDirectoryEvent extends VirtualClassMethodInvoker 
{
	public interface Callback
	{
		public void tsbTarExtractionMakeDirectoryEventCallback( DestructibleObject sender, TElTarArchiveDirectoryEntry entry);
	}
	public final void invoke( DestructibleObject sender, TElTarArchiveDirectoryEntry entry)
  {
		Object _params[] = { sender, entry  };
		super.invokeObjectFunc( _params );

	}

	public TSBTarExtractionMakeDirectoryEvent( MethodRecord method ) { super( method ); }
	public TSBTarExtractionMakeDirectoryEvent( Object obj, String func, Class _params[] ) { super( obj, func, _params ); }
	// binds the callback through a temporary invoker and copies its method record into this one
	public TSBTarExtractionMakeDirectoryEvent( Callback cb ) { new VirtualClassMethodInvoker( cb, "tsbTarExtractionMakeDirectoryEventCallback", new Class[]{DestructibleObject.class, TElTarArchiveDirectoryEntry.class} ).method.fpcDeepCopy( method ); }
	/**
	 * Creates an instance without binding a callback in this constructor.
	 */
	public TSBTarExtractionMakeDirectoryEvent() { }
}
