/*
 * Wraps a handler in a typed MethodPointer. Its parameters match
 * TSBSimpleWebDAVBeforeRequestEvent's without the long connection ID: a sender, request
 * parameters, cancel, httpStatus and statusMessage. A constructor binds the handler, and invoke
 * forwards the five arguments in their declared order.
 */
package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerRequestParams;

public final class TSBWebDAVBeforeRequestEvent extends MethodPointer {

	public interface Callback {
		void tsbWebDAVBeforeRequestEventCallback(EventSender sender, TElHTTPServerRequestParams requestParams, TSBBoolean cancel, TSBInteger httpStatus, TSBString statusMessage);
	}

	public TSBWebDAVBeforeRequestEvent() {
		super();
	}

	/**
	 * Binds any object by method name and parameter types, so the target need not implement
	 * Callback.
	 */
	public TSBWebDAVBeforeRequestEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBWebDAVBeforeRequestEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	public TSBWebDAVBeforeRequestEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbWebDAVBeforeRequestEventCallback", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TSBBoolean.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
	}

	/**
	 * invoke returns nothing, so the handler's answer can reach the caller only through the
	 * objects passed in.
	 */
	public final void invoke(EventSender sender, TElHTTPServerRequestParams requestParams, TSBBoolean cancel, TSBInteger httpStatus, TSBString statusMessage) {
		invokeObjectFunc(new Object[]{sender, requestParams, cancel, httpStatus, statusMessage});
	}
}
