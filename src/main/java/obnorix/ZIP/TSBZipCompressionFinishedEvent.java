/*
 * Wraps a listener that receives a sender and a zip directory entry, fired through a typed invoke.
 * The Callback constructor binds an implementation by name with DestructibleObject and
 * TElZipArchiveDirectoryEntry as parameter classes; invoke forwards both in that order.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBZipCompressionFinishedEvent extends VirtualClassMethodInvoker 
{
	public interface Callback
	{
		public void tsbZipCompressionFinishedEventCallback( DestructibleObject sender, TElZipArchiveDirectoryEntry entry);
	}
	public final void invoke( DestructibleObject sender, TElZipArchiveDirectoryEntry entry)
  {
		// Order must match the bound classes, sender first then entry; the generic call's result
		// is dropped.
		Object _params[] = { sender, entry  };
		super.invokeObjectFunc( _params );

	}

	public TSBZipCompressionFinishedEvent( MethodRecord method ) { super( method ); }
	public TSBZipCompressionFinishedEvent( Object obj, String func, Class _params[] ) { super( obj, func, _params ); }
	// binds the callback through a temporary invoker and copies its method record into this one
	public TSBZipCompressionFinishedEvent( Callback cb ) { new VirtualClassMethodInvoker( cb, "tsbZipCompressionFinishedEventCallback", new Class[]{DestructibleObject.class, TElZipArchiveDirectoryEntry.class} ).method.fpcDeepCopy( method ); }
	public TSBZipCompressionFinishedEvent() { }
}
