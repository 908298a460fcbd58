/*
 * Wraps a bound target method so the server can signal a finished transfer by calling invoke,
 * which forwards only the sender.
 */
package obnorix.DAV.Server;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBWebDAVTransferFinishedEvent extends MethodPointer {
	public TSBWebDAVTransferFinishedEvent() {
		super();
	}

	public TSBWebDAVTransferFinishedEvent(Object aDataObject, String aNameOfMethod, Class[] aMethodParameterTypes) {
		super(aDataObject, aNameOfMethod, aMethodParameterTypes);
	}

	public TSBWebDAVTransferFinishedEvent(ClassTypeDescriptor methodDescriptor) {
		super(methodDescriptor);
	}

	public TSBWebDAVTransferFinishedEvent(Callback callback) {
		// Java runs the no-argument super() first. The temporary pointer then finds
		// tsbWebDAVTransferFinishedEventCallback on the callback by that exact name and a single
		// EventSender parameter. Its method is deep-copied together with this object's method
		// field, and the temporary object is not kept.
		new MethodPointer(callback, "tsbWebDAVTransferFinishedEventCallback", new Class[] {EventSender.class}).method.fpcDeepCopy(method);
	}

	final public void invoke(EventSender Sender) {
			invokeObjectFunc(new Object[]{Sender});
	}

	public interface Callback {
		public void tsbWebDAVTransferFinishedEventCallback(EventSender Sender);
	}
}
