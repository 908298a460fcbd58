/*
 * Hands an incoming request to a handler before further processing. invoke forwards the sender,
 * the TElHTTPServerRequestParams and a TElMemoryStream, so the handler can look at the request's
 * parameters and stream.
 */
package obnorix.DAVServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElMemoryStream;
import obnorix.HTTPServer.TElHTTPServerRequestParams;

public final class TSBWebDAVRequestEvent extends MethodPointer {
	public TSBWebDAVRequestEvent() {
		super();
	}

	public TSBWebDAVRequestEvent(Object aDataObject, String aNameOfMethod, Class[] aMethodParameterTypes) {
		super(aDataObject, aNameOfMethod, aMethodParameterTypes);
	}

	public TSBWebDAVRequestEvent(ClassTypeDescriptor methodDescriptor) {
		super(methodDescriptor);
	}

	public TSBWebDAVRequestEvent(Callback callback) {
		// Binding needs the exact name tsbWebDAVRequestEventCallback and the parameter order
		// sender, request params, stream.
		new MethodPointer(callback, "tsbWebDAVRequestEventCallback", new Class[] {EventSender.class, TElHTTPServerRequestParams.class, TElMemoryStream.class}).method.fpcDeepCopy(method);
	}

	/**
	 * The request objects are passed as references, so changes the handler makes to them are seen
	 * by the code that called invoke.
	 */
	final public void invoke(EventSender Sender, TElHTTPServerRequestParams RequestParams, TElMemoryStream Stream) {
			invokeObjectFunc(new Object[]{Sender, RequestParams, Stream});
	}

	public interface Callback {
		public void tsbWebDAVRequestEventCallback(EventSender Sender, TElHTTPServerRequestParams RequestParams, TElMemoryStream Stream);
	}
}
