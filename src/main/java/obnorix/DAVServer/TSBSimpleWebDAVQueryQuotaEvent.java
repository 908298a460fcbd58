/*
 * Wraps a handler in a typed MethodPointer. The handler receives a sender, a connection ID, a path
 * and two TSBLong objects for free and total bytes. Once a constructor has bound it, invoke
 * forwards these five in their declared order.
 */
package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBLong;

public final class TSBSimpleWebDAVQueryQuotaEvent extends MethodPointer {

	public interface Callback {
		void tsbSimpleWebDAVQueryQuotaEventCallback(EventSender sender, long connectionID, String path, TSBLong freeBytes, TSBLong totalBytes);
	}

	public TSBSimpleWebDAVQueryQuotaEvent() {
		super();
	}

	public TSBSimpleWebDAVQueryQuotaEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBSimpleWebDAVQueryQuotaEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	public TSBSimpleWebDAVQueryQuotaEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbSimpleWebDAVQueryQuotaEventCallback", new Class[]{EventSender.class, long.class, String.class, TSBLong.class, TSBLong.class}).method.fpcDeepCopy(method);
	}

	/**
	 * freeBytes and totalBytes share a type, so the compiler cannot catch them swapped. This array
	 * must follow the same order as Callback and the Class array, and connectionID is boxed to
	 * Long.
	 */
	public final void invoke(EventSender sender, long connectionID, String path, TSBLong freeBytes, TSBLong totalBytes) {
		invokeObjectFunc(new Object[]{sender, connectionID, path, freeBytes, totalBytes});
	}
}
