/*
 * Wraps a listener taking a sender and a cancel holder, fired through a typed invoke. The Callback
 * constructor binds an implementation by name with DestructibleObject and TSBBoolean as parameter
 * classes, and invoke forwards both in that order.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBTarUnCompressionTarFromBZip2StartEvent extends VirtualClassMethodInvoker 
{
	public interface Callback
	{
		public void tsbTarUnCompressionTarFromBZip2StartEventCallback( DestructibleObject sender, TSBBoolean cancel);
	}
	public final void invoke( DestructibleObject sender, TSBBoolean cancel)
  {
		// The caller's cancel holder object itself reaches the callback, so the caller can read
		// any value the callback sets on it once invoke returns.
		Object _params[] = { sender, cancel  };
		super.invokeObjectFunc( _params );
	}

	public TSBTarUnCompressionTarFromBZip2StartEvent( MethodRecord method ) { super( method ); }
	public TSBTarUnCompressionTarFromBZip2StartEvent( Object obj, String func, Class _params[] ) { super( obj, func, _params ); }
	// binds the callback through a temporary invoker and copies its method record into this one
	public TSBTarUnCompressionTarFromBZip2StartEvent( Callback cb ) { new VirtualClassMethodInvoker( cb, "tsbTarUnCompressionTarFromBZip2StartEventCallback", new Class[]{DestructibleObject.class, TSBBoolean.class} ).method.fpcDeepCopy( method ); }
	public TSBTarUnCompressionTarFromBZip2StartEvent() { }
}
