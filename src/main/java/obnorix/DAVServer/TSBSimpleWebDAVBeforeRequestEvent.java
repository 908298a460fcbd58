/*
 * Wraps a handler in a typed MethodPointer. The handler receives a sender, a connection ID, the
 * HTTP request parameters and three objects named cancel, httpStatus and statusMessage. A
 * constructor binds it, and invoke forwards all six arguments as one array in their declared
 * order.
 */
package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerRequestParams;

public final class TSBSimpleWebDAVBeforeRequestEvent extends MethodPointer {

	public interface Callback {
		void tsbSimpleWebDAVBeforeRequestEventCallback(EventSender sender, long connectionID, TElHTTPServerRequestParams requestParams, TSBBoolean cancel, TSBInteger httpStatus, TSBString statusMessage);
	}

	public TSBSimpleWebDAVBeforeRequestEvent() {
		super();
	}

	public TSBSimpleWebDAVBeforeRequestEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBSimpleWebDAVBeforeRequestEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	/**
	 * long.class, not Long.class, matches the primitive connectionID in Callback. The Class array
	 * must keep the interface method's parameter order.
	 */
	public TSBSimpleWebDAVBeforeRequestEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbSimpleWebDAVBeforeRequestEventCallback", new Class[]{EventSender.class, long.class, TElHTTPServerRequestParams.class, TSBBoolean.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
	}

	/**
	 * connectionID is autoboxed to a Long when placed in the Object array. The void return leaves
	 * the passed objects as the only way back to the caller.
	 */
	public final void invoke(EventSender sender, long connectionID, TElHTTPServerRequestParams requestParams, TSBBoolean cancel, TSBInteger httpStatus, TSBString statusMessage) {
		invokeObjectFunc(new Object[]{sender, connectionID, requestParams, cancel, httpStatus, statusMessage});
	}
}
