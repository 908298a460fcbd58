/*
 * Typed event that asks the bound method for a TElStream during GZip extraction, passing only the
 * sender.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;

public final class TSBGZipExtractionStreamNeededEvent extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		
		TElStream tsbgZipExtractionStreamNeededEventCallback(DestructibleObject Sender);
	}

	/**
	 * invokeObjectFunc returns an Object, which is cast here. A null result passes through, while
	 * a non-TElStream result throws ClassCastException.
	 */
	public final TElStream invoke(DestructibleObject Sender) {
		return (TElStream) invokeObjectFunc(new Object[]{Sender});
	}

	public TSBGZipExtractionStreamNeededEvent(final MethodRecord m)
 {
		super(m);
	}

	/**
	 * Binds by receiver, method name and parameter types; those types should match Callback's
	 * single DestructibleObject parameter.
	 */
	public TSBGZipExtractionStreamNeededEvent(Object receiver, String method, Class[] args)
 {
		super(receiver, method, args);
	}

	public TSBGZipExtractionStreamNeededEvent(Callback cb)
 {
		// bind the callback and copy its method record into this invoker
		new VirtualClassMethodInvoker(cb,"tsbgZipExtractionStreamNeededEventCallback",new Class[]{DestructibleObject.class}).method.fpcDeepCopy(method);
	}

	public TSBGZipExtractionStreamNeededEvent()
 {
		super();
	}
}
