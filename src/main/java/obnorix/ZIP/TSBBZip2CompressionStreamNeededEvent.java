/*
 * Typed event that asks the bound method for a TElStream during BZip2 compression, passing only
 * the sender.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;

public final class TSBBZip2CompressionStreamNeededEvent extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		
		TElStream tsbbZip2CompressionStreamNeededEventCallback(DestructibleObject Sender);
	}

	/**
	 * invokeObjectFunc returns an Object, which is cast here. A null result passes through, while
	 * any non-TElStream result throws ClassCastException.
	 */
	public final TElStream invoke(DestructibleObject Sender) {
		return (TElStream) invokeObjectFunc(new Object[]{Sender});
	}

	/**
	 * Binds from a ready MethodRecord; the Callback constructor below builds one from the
	 * interface method.
	 */
	public TSBBZip2CompressionStreamNeededEvent(final MethodRecord m)
 {
		super(m);
	}

	public TSBBZip2CompressionStreamNeededEvent(Object receiver, String method, Class[] args)
 {
		super(receiver, method, args);
	}

	public TSBBZip2CompressionStreamNeededEvent(Callback cb)
 {
		// bind the callback and copy its method record into this invoker
		new VirtualClassMethodInvoker(cb,"tsbbZip2CompressionStreamNeededEventCallback",new Class[]{DestructibleObject.class}).method.fpcDeepCopy(method);
	}

	public TSBBZip2CompressionStreamNeededEvent()
 {
		super();
	}
}
