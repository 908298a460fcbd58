/*
 * Package-private progress callback for LZMA code: invoke forwards the current and end positions
 * and an AAbort object.
 */
package obnorix.ZIP;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

final class TSBLzmaOnProgressFunc extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		
		void tsbLzmaOnProgressFuncCallback(long ACurrentPosition, long AEndPosition,  TSBBoolean AAbort);
	}

	/**
	 * Unlike the other events here, no Sender is passed. The two longs are boxed, and AAbort is
	 * passed by reference.
	 */
	public final void invoke(long ACurrentPosition, long AEndPosition,  TSBBoolean AAbort) {
		invokeObjectFunc(new Object[]{ACurrentPosition,AEndPosition,AAbort});
	}

	public TSBLzmaOnProgressFunc(final MethodRecord m)
 {
		super(m);
	}

	public TSBLzmaOnProgressFunc(Object receiver, String method, Class[] args)
 {
		super(receiver, method, args);
	}

	/**
	 * The Class array has no DestructibleObject entry, matching Callback's three parameters.
	 */
	public TSBLzmaOnProgressFunc(Callback cb)
 {
		// bind the callback and copy its method record into this invoker
		new VirtualClassMethodInvoker(cb,"tsbLzmaOnProgressFuncCallback",new Class[]{long.class,long.class,TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBLzmaOnProgressFunc()
 {
		super();
	}
}
