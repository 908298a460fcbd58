/*
 * Typed GZip archive-error event: invoke hands the sender, error code, message and an AAllow
 * object to the bound method.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBGZipArchiveErrorEvent extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		
		void tsbgZipArchiveErrorEventCallback(DestructibleObject Sender, int AErrorCode,  String AErrorMessage, TSBBoolean AAllow);
	}

	/**
	 * AErrorCode is boxed. AAllow is stored as a reference, not a copy, so a handler that changes
	 * that object changes the caller's object.
	 */
	public final void invoke(DestructibleObject Sender, int AErrorCode,  String AErrorMessage, TSBBoolean AAllow) {
		invokeObjectFunc(new Object[]{Sender,AErrorCode,AErrorMessage,AAllow});
	}

	public TSBGZipArchiveErrorEvent(final MethodRecord m)
 {
		super(m);
	}

	/**
	 * Binds by receiver, method name and parameter types, as an alternative to the MethodRecord
	 * and Callback constructors.
	 */
	public TSBGZipArchiveErrorEvent(Object receiver, String method, Class[] args)
 {
		super(receiver, method, args);
	}

	public TSBGZipArchiveErrorEvent(Callback cb)
 {
		// bind the callback and copy its method record into this invoker
		new VirtualClassMethodInvoker(cb,"tsbgZipArchiveErrorEventCallback",new Class[]{DestructibleObject.class,int.class,String.class,TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBGZipArchiveErrorEvent()
 {
		super();
	}
}
