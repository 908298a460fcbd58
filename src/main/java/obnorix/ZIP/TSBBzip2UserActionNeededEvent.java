/*
 * Typed BZip2 user-action event: invoke passes the sender, error code, message, action text and an
 * AResult object to the bound method.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBBzip2UserActionNeededEvent extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		
		void tsbBzip2UserActionNeededEventCallback(DestructibleObject Sender, int AErrorCode,  String AErrorMessage,  String AAction, TSBInteger AResult);
	}

	/**
	 * AErrorCode is boxed. AResult is placed in the array as a reference, so whatever a handler
	 * stores in that TSBInteger object is visible to the caller afterward.
	 */
	public final void invoke(DestructibleObject Sender, int AErrorCode,  String AErrorMessage,  String AAction, TSBInteger AResult) {
		invokeObjectFunc(new Object[]{Sender,AErrorCode,AErrorMessage,AAction,AResult});
	}

	public TSBBzip2UserActionNeededEvent(final MethodRecord m)
 {
		super(m);
	}

	public TSBBzip2UserActionNeededEvent(Object receiver, String method, Class[] args)
 {
		super(receiver, method, args);
	}

	/**
	 * Parameter types are listed in Callback's order: sender, int, two Strings and TSBInteger. A
	 * handler with another order would not match this binding.
	 */
	public TSBBzip2UserActionNeededEvent(Callback cb)
 {
		// bind the callback and copy its method record into this invoker
		new VirtualClassMethodInvoker(cb,"tsbBzip2UserActionNeededEventCallback",new Class[]{DestructibleObject.class,int.class,String.class,String.class,TSBInteger.class}).method.fpcDeepCopy(method);
	}

	public TSBBzip2UserActionNeededEvent()
 {
		super();
	}
}
