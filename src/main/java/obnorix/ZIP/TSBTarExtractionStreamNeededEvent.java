/*
 * Wraps a listener that supplies a stream for a tar directory entry. The Callback constructor
 * binds an implementation by name and the classes DestructibleObject and
 * TElTarArchiveDirectoryEntry. invoke sends sender and entry in that order and hands back the
 * bound method's result as a TElStream.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStream;

public final class TSBTarExtractionStreamNeededEvent extends VirtualClassMethodInvoker 
{
	public interface Callback
	{
		public TElStream tsbTarExtractionStreamNeededEventCallback( DestructibleObject sender, TElTarArchiveDirectoryEntry entry);
	}
	public final TElStream invoke( DestructibleObject sender, TElTarArchiveDirectoryEntry entry)
  {
		Object _params[] = { sender, entry  };
		// A null result stays null through the cast; a result of another type throws
		// ClassCastException here.
		return (TElStream)super.invokeObjectFunc( _params );
	}

	public TSBTarExtractionStreamNeededEvent( MethodRecord method ) { super( method ); }
	public TSBTarExtractionStreamNeededEvent( Object obj, String func, Class _params[] ) { super( obj, func, _params ); }
	// binds the callback through a temporary invoker and copies its method record into this one
	public TSBTarExtractionStreamNeededEvent( Callback cb ) { new VirtualClassMethodInvoker( cb, "tsbTarExtractionStreamNeededEventCallback", new Class[]{DestructibleObject.class, TElTarArchiveDirectoryEntry.class} ).method.fpcDeepCopy( method ); }
	public TSBTarExtractionStreamNeededEvent() { }
}
