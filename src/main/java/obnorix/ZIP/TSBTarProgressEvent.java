/*
 * Wraps a six-argument progress listener fired through a typed invoke. The Callback constructor
 * binds an implementation with parameter classes that use primitive long for the four counters.
 * invoke places the sender, the counters and the cancel holder in that order into an Object array.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBTarProgressEvent extends VirtualClassMethodInvoker 
{
	public interface Callback
	{
		public void tsbTarProgressEventCallback( DestructibleObject sender, long total, long done, long currentFileTotal, long currentFileDone, TSBBoolean cancel);
	}
	public final void invoke( DestructibleObject sender, long total, long done, long currentFileTotal, long currentFileDone, TSBBoolean cancel)
  {
		// The four long values are autoboxed to Long in the array, so the generic call sees them
		// as objects while the bound signature declares long.class.
		Object _params[] = { sender, total, done, currentFileTotal, currentFileDone, cancel  };
		super.invokeObjectFunc( _params );
	}

	public TSBTarProgressEvent( MethodRecord method ) { super( method ); }
	public TSBTarProgressEvent( Object obj, String func, Class _params[] ) { super( obj, func, _params ); }
	// binds the callback through a temporary invoker and copies its method record into this one
	public TSBTarProgressEvent( Callback cb ) { new VirtualClassMethodInvoker( cb, "tsbTarProgressEventCallback", new Class[]{DestructibleObject.class, long.class, long.class, long.class, long.class, TSBBoolean.class} ).method.fpcDeepCopy( method ); }
	public TSBTarProgressEvent() { }
}
