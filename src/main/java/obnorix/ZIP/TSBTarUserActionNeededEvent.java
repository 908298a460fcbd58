/*
 * Wraps a six-argument listener fired through a typed invoke, passing a sender, an int error code,
 * two strings, a further object and a TSBInteger action holder. The Callback constructor binds an
 * implementation by name with matching parameter classes, and invoke packs the arguments in the
 * same order.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBTarUserActionNeededEvent extends VirtualClassMethodInvoker 
{
	public interface Callback
	{
		public void tsbTarUserActionNeededEventCallback( DestructibleObject sender, int errorCode, String pattern, DestructibleObject param, String item, TSBInteger action);
	}
	public final void invoke( DestructibleObject sender, int errorCode, String pattern, DestructibleObject param, String item, TSBInteger action)
  {
		// The int error code is autoboxed to Integer; the action holder is the caller's own
		// object, so a value the callback sets on it is seen after the call.
		Object _params[] = { sender, errorCode, pattern, param, item, action  };
		super.invokeObjectFunc( _params );
	}

	public TSBTarUserActionNeededEvent( MethodRecord method ) { super( method ); }
	public TSBTarUserActionNeededEvent( Object obj, String func, Class _params[] ) { super( obj, func, _params ); }
	// binds the callback through a temporary invoker and copies its method record into this one
	public TSBTarUserActionNeededEvent( Callback cb ) { new VirtualClassMethodInvoker( cb, "tsbTarUserActionNeededEventCallback", new Class[]{DestructibleObject.class, int.class, String.class, DestructibleObject.class, String.class, TSBInteger.class} ).method.fpcDeepCopy( method ); }
	public TSBTarUserActionNeededEvent() { }
}
