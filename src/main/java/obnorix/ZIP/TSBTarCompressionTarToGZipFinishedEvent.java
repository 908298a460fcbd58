/*
 * Lets a sender-only listener be stored and fired through a typed invoke. The Callback constructor
 * looks the implementation up by its method name and one DestructibleObject parameter class;
 * invoke wraps the sender in a one-element array for the generic call.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBTarCompressionTarToGZipFinishedEvent extends VirtualClassMethodInvoker 
{
	public interface Callback
	{
		public void tsbTarCompressionTarToGZipFinishedEventCallback( DestructibleObject sender);
	}
	public final void invoke( DestructibleObject sender)
  {
		Object _params[] = { sender  };
		super.invokeObjectFunc( _params );

	}

	/**
	 * Takes an already resolved method record as the target to call.
	 */
	public TSBTarCompressionTarToGZipFinishedEvent( MethodRecord method ) { super( method ); }
	public TSBTarCompressionTarToGZipFinishedEvent( Object obj, String func, Class _params[] ) { super( obj, func, _params ); }
	// binds the callback through a temporary invoker and copies its method record into this one
	public TSBTarCompressionTarToGZipFinishedEvent( Callback cb ) { new VirtualClassMethodInvoker( cb, "tsbTarCompressionTarToGZipFinishedEventCallback", new Class[]{DestructibleObject.class} ).method.fpcDeepCopy( method ); }
	public TSBTarCompressionTarToGZipFinishedEvent() { }
}
