/*
 * Wraps a listener that receives a sender and a central file header, fired through a typed invoke.
 * The Callback constructor binds an implementation by name with DestructibleObject and
 * TElZipCentralFileHeader as parameter classes. invoke forwards both in that order and ignores the
 * generic call's result.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBZipCentralFileHeaderLoadedEvent extends VirtualClassMethodInvoker 
{
	public interface Callback
	{
		public void tsbZipCentralFileHeaderLoadedEventCallback( DestructibleObject sender, TElZipCentralFileHeader header);
	}
	public final void invoke( DestructibleObject sender, TElZipCentralFileHeader header)
  {
		Object _params[] = { sender, header  };
		super.invokeObjectFunc( _params );

	}

	public TSBZipCentralFileHeaderLoadedEvent( MethodRecord method ) { super( method ); }
	/**
	 * Binds a method of any object by name; the classes must be those two types in that order to
	 * match invoke.
	 */
	public TSBZipCentralFileHeaderLoadedEvent( Object obj, String func, Class _params[] ) { super( obj, func, _params ); }
	// binds the callback through a temporary invoker and copies its method record into this one
	public TSBZipCentralFileHeaderLoadedEvent( Callback cb ) { new VirtualClassMethodInvoker( cb, "tsbZipCentralFileHeaderLoadedEventCallback", new Class[]{DestructibleObject.class, TElZipCentralFileHeader.class} ).method.fpcDeepCopy( method ); }
	public TSBZipCentralFileHeaderLoadedEvent() { }
}
