/*
 * Wraps a three-argument listener so the caller can fire it through one typed invoke method. The
 * Callback constructor binds an implementation by method name and parameter classes. invoke hands
 * the sender, entry and cancel holder on as an Object array whose order must match those classes.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBTarCompressionStartEvent extends VirtualClassMethodInvoker 
{
	public interface Callback
	{
		public void tsbTarCompressionStartEventCallback( DestructibleObject sender, TElTarArchiveDirectoryEntry entry, TSBBoolean cancel);
	}
	public final void invoke( DestructibleObject sender, TElTarArchiveDirectoryEntry entry, TSBBoolean cancel)
  {
		// The array order mirrors the Callback signature; swapping elements would mismatch the
		// bound parameter classes.
		Object _params[] = { sender, entry, cancel  };
		super.invokeObjectFunc( _params );
	}

	public TSBTarCompressionStartEvent( MethodRecord method ) { super( method ); }
	public TSBTarCompressionStartEvent( Object obj, String func, Class _params[] ) { super( obj, func, _params ); }
	// binds the callback through a temporary invoker and copies its method record into this one
	public TSBTarCompressionStartEvent( Callback cb ) { new VirtualClassMethodInvoker( cb, "tsbTarCompressionStartEventCallback", new Class[]{DestructibleObject.class, TElTarArchiveDirectoryEntry.class, TSBBoolean.class} ).method.fpcDeepCopy( method ); }
	public TSBTarCompressionStartEvent() { }
}
