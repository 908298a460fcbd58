/*
 * Typed event that asks the bound method for a TElStream during BZip2 extraction, passing only the
 * sender.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;

public final class TSBBzip2ExtractionStreamNeededEvent extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		
		TElStream tsbBzip2ExtractionStreamNeededEventCallback(DestructibleObject Sender);
	}

	/**
	 * The Object from invokeObjectFunc is cast to TElStream. A null result passes through, and any
	 * other type throws ClassCastException.
	 */
	public final TElStream invoke(DestructibleObject Sender) {
		return (TElStream) invokeObjectFunc(new Object[]{Sender});
	}

	public TSBBzip2ExtractionStreamNeededEvent(final MethodRecord m)
 {
		super(m);
	}

	/**
	 * Binds by receiver, method name and parameter types; those types should match Callback's
	 * single DestructibleObject parameter.
	 */
	public TSBBzip2ExtractionStreamNeededEvent(Object receiver, String method, Class[] args)
 {
		super(receiver, method, args);
	}

	public TSBBzip2ExtractionStreamNeededEvent(Callback cb)
 {
		// bind the callback and copy its method record into this invoker
		new VirtualClassMethodInvoker(cb,"tsbBzip2ExtractionStreamNeededEventCallback",new Class[]{DestructibleObject.class}).method.fpcDeepCopy(method);
	}

	public TSBBzip2ExtractionStreamNeededEvent()
 {
		super();
	}
}
