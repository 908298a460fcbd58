/*
 * Typed GZip progress event: invoke forwards the sender, the current and end positions and an
 * AAbort object to the bound method.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBGZipProgressEvent extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		
		void tsbgZipProgressEventCallback(DestructibleObject Sender, long ACurrentPosition, long AEndPosition,  TSBBoolean AAbort);
	}

	/**
	 * The long positions are boxed. AAbort goes in as a reference, so changes a handler makes to
	 * that object reach the caller.
	 */
	public final void invoke(DestructibleObject Sender, long ACurrentPosition, long AEndPosition,  TSBBoolean AAbort) {
		invokeObjectFunc(new Object[]{Sender,ACurrentPosition,AEndPosition,AAbort});
	}

	public TSBGZipProgressEvent(final MethodRecord m)
 {
		super(m);
	}

	public TSBGZipProgressEvent(Object receiver, String method, Class[] args)
 {
		super(receiver, method, args);
	}

	/**
	 * The Class array lists long.class twice and TSBBoolean.class, in the same order as Callback's
	 * parameters.
	 */
	public TSBGZipProgressEvent(Callback cb)
 {
		// bind the callback and copy its method record into this invoker
		new VirtualClassMethodInvoker(cb,"tsbgZipProgressEventCallback",new Class[]{DestructibleObject.class,long.class,long.class,TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBGZipProgressEvent()
 {
		super();
	}
}
