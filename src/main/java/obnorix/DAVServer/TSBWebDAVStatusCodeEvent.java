/*
 * Lets a handler see or adjust a status code together with the request and response it belongs to.
 * invoke forwards the sender, a TSBInteger status holder, the request params and the response
 * params.
 */
package obnorix.DAVServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;

public final class TSBWebDAVStatusCodeEvent extends MethodPointer {
	public TSBWebDAVStatusCodeEvent() {
		super();
	}

	public TSBWebDAVStatusCodeEvent(Object aDataObject, String aNameOfMethod, Class[] aMethodParameterTypes) {
		super(aDataObject, aNameOfMethod, aMethodParameterTypes);
	}

	public TSBWebDAVStatusCodeEvent(ClassTypeDescriptor methodDescriptor) {
		super(methodDescriptor);
	}

	public TSBWebDAVStatusCodeEvent(Callback callback) {
		// Order matters: the status holder comes second, before the request and response params.
		// The Callback method must declare them the same way for the lookup to succeed.
		new MethodPointer(callback, "tsbWebDAVStatusCodeEventCallback", new Class[] {EventSender.class, TSBInteger.class, TElHTTPServerRequestParams.class, TElHTTPServerResponseParams.class}).method.fpcDeepCopy(method);
	}

	/**
	 * StatusCode is passed as a holder, so a code the handler stores is what the caller sees after
	 * invoke returns. The request and response objects are shared in the same way.
	 */
	final public void invoke(EventSender Sender, TSBInteger StatusCode, TElHTTPServerRequestParams RequestParams, TElHTTPServerResponseParams ResponseParams) {
			invokeObjectFunc(new Object[]{Sender, StatusCode, RequestParams, ResponseParams});
	}

	public interface Callback {
		public void tsbWebDAVStatusCodeEventCallback(EventSender Sender, TSBInteger StatusCode, TElHTTPServerRequestParams RequestParams, TElHTTPServerResponseParams ResponseParams);
	}
}
