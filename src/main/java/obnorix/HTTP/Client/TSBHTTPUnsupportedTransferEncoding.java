/*
 * Event invoker for a transfer encoding the client cannot handle, carrying a sender, a content
 * type, an encoding-processor holder and an accept flag. It binds through a MethodRecord, an
 * object with a method name and parameter types, or a Callback looked up by name. Callers must
 * pass a non-null encodingProcessor, because invoke dereferences it both before and after the
 * call.
 */
package obnorix.HTTP.Client;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBHTTPUnsupportedTransferEncoding extends VirtualClassMethodInvoker {
	public TSBHTTPUnsupportedTransferEncoding(MethodRecord record) {
		super(record);
	}

	public final void invoke(DestructibleObject sender, String contentType, TSBHTTPEncodingProcessorRef encodingProcessor, 
	   TSBBoolean accept) {
		// The handler gets a fresh ref filled from encodingProcessor. A Value it sets there is
		// copied back into the caller's encodingProcessor after invoke.
		TSBHTTPEncodingProcessorRef refCopy = new TSBHTTPEncodingProcessorRef();
		encodingProcessor.fpcDeepCopy(refCopy);
		invokeObjectFunc(new Object[] {sender, contentType, refCopy, accept});
		// If the handler throws, this copy-back is skipped and encodingProcessor keeps its earlier
		// Value.
		refCopy.fpcDeepCopy(encodingProcessor);
	}

	public TSBHTTPUnsupportedTransferEncoding(Object obj, String methodName, Class[] paramTypes) {
		super(obj, methodName, paramTypes);
	}

	public TSBHTTPUnsupportedTransferEncoding(Callback callback) {
		new VirtualClassMethodInvoker(callback, "tsbhttpUnsupportedTransferEncodingCallback",
				new Class[] {DestructibleObject.class, String.class, TSBHTTPEncodingProcessorRef.class, TSBBoolean.class}).method
				.fpcDeepCopy(method);
	}

	public TSBHTTPUnsupportedTransferEncoding() {
	}

	public interface Callback {
		void tsbhttpUnsupportedTransferEncodingCallback(DestructibleObject Sender, String ContentType, 
		   TSBHTTPEncodingProcessorRef EncodingProcessor, TSBBoolean Accept);
	}
}
