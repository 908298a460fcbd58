/*
 * Typed BZip2 progress event: invoke forwards the sender, the current and end positions and an
 * AAbort object to the bound method.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBBzip2ProgressEvent extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		
		void tsbBzip2ProgressEventCallback(DestructibleObject Sender, long ACurrentPosition, long AEndPosition,  TSBBoolean AAbort);
	}

	/**
	 * Both long positions are boxed into the Object array. AAbort goes in as a reference, so
	 * changes a handler makes to that object are seen by the caller.
	 */
	public final void invoke(DestructibleObject Sender, long ACurrentPosition, long AEndPosition,  TSBBoolean AAbort) {
		invokeObjectFunc(new Object[]{Sender,ACurrentPosition,AEndPosition,AAbort});
	}

	public TSBBzip2ProgressEvent(final MethodRecord m)
 {
		super(m);
	}

	public TSBBzip2ProgressEvent(Object receiver, String method, Class[] args)
 {
		super(receiver, method, args);
	}

	/**
	 * The Class array lists long.class twice and TSBBoolean.class, in the same order as Callback's
	 * parameters.
	 */
	public TSBBzip2ProgressEvent(Callback cb)
 {
		// bind the callback and copy its method record into this invoker
		new VirtualClassMethodInvoker(cb,"tsbBzip2ProgressEventCallback",new Class[]{DestructibleObject.class,long.class,long.class,TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBBzip2ProgressEvent()
 {
		super();
	}
}
