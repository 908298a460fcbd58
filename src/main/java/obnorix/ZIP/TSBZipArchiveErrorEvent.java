/*
 * Wraps an error listener fired through a typed invoke with a sender, an int error code, a message
 * string and a TSBBoolean holder. The Callback constructor binds an implementation by name with
 * those four parameter classes. invoke passes the arguments in that order, autoboxing the error
 * code.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBZipArchiveErrorEvent extends VirtualClassMethodInvoker 
{
	public interface Callback
	{
		public void tsbZipArchiveErrorEventCallback( DestructibleObject sender, int errorCode, String errorMessage, TSBBoolean needThrow);
	}
	public final void invoke( DestructibleObject sender, int errorCode, String errorMessage, TSBBoolean needThrow)
  {
		// The TSBBoolean holder is the caller's own object, so a value the callback sets on it is
		// visible after invoke returns.
		Object _params[] = { sender, errorCode, errorMessage, needThrow  };
		super.invokeObjectFunc( _params );
	}

	public TSBZipArchiveErrorEvent( MethodRecord method ) { super( method ); }
	public TSBZipArchiveErrorEvent( Object obj, String func, Class _params[] ) { super( obj, func, _params ); }
	// binds the callback through a temporary invoker and copies its method record into this one
	public TSBZipArchiveErrorEvent( Callback cb ) { new VirtualClassMethodInvoker( cb, "tsbZipArchiveErrorEventCallback", new Class[]{DestructibleObject.class, int.class, String.class, TSBBoolean.class} ).method.fpcDeepCopy( method ); }
	public TSBZipArchiveErrorEvent() { }
}
