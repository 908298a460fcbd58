/*
 * Passes an outgoing response to a handler. invoke forwards the sender, the
 * TElHTTPServerResponseParams and a TElMemoryStream, mirroring the request event but with response
 * parameters.
 */
package obnorix.DAVServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElMemoryStream;
import obnorix.HTTPServer.TElHTTPServerResponseParams;

public final class TSBWebDAVResponseEvent extends MethodPointer {
	public TSBWebDAVResponseEvent() {
		super();
	}

	public TSBWebDAVResponseEvent(Object aDataObject, String aNameOfMethod, Class[] aMethodParameterTypes) {
		super(aDataObject, aNameOfMethod, aMethodParameterTypes);
	}

	public TSBWebDAVResponseEvent(ClassTypeDescriptor methodDescriptor) {
		super(methodDescriptor);
	}

	public TSBWebDAVResponseEvent(Callback callback) {
		// Callback binding uses the name tsbWebDAVResponseEventCallback and the three types listed
		// here, which must match the interface exactly.
		new MethodPointer(callback, "tsbWebDAVResponseEventCallback", new Class[] {EventSender.class, TElHTTPServerResponseParams.class, TElMemoryStream.class}).method.fpcDeepCopy(method);
	}

	/**
	 * Response params and stream reach the handler as the same objects, so anything it writes into
	 * them stays with the caller's response.
	 */
	final public void invoke(EventSender Sender, TElHTTPServerResponseParams ResponseParams, TElMemoryStream Stream) {
			invokeObjectFunc(new Object[]{Sender, ResponseParams, Stream});
	}

	public interface Callback {
		public void tsbWebDAVResponseEventCallback(EventSender Sender, TElHTTPServerResponseParams ResponseParams, TElMemoryStream Stream);
	}
}
