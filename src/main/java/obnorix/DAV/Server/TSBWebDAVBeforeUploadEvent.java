/*
 * Wraps a handler taking a sender, a virtual path and a TSBBoolean in a typed MethodPointer. A
 * constructor binds it, and invoke fires it with the arguments in their declared order.
 */
package obnorix.DAV.Server;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBWebDAVBeforeUploadEvent extends MethodPointer {

	public interface Callback {
		void tsbWebDAVBeforeUploadEventCallback(EventSender sender, TSBString virtualPath, TSBBoolean requestHandled);
	}

	public TSBWebDAVBeforeUploadEvent() {
		super();
	}

	public TSBWebDAVBeforeUploadEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBWebDAVBeforeUploadEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	public TSBWebDAVBeforeUploadEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbWebDAVBeforeUploadEventCallback", new Class[]{EventSender.class, TSBString.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	/**
	 * invoke returns nothing, so anything the handler reports can reach the caller only through
	 * the objects passed in.
	 */
	public final void invoke(EventSender sender, TSBString virtualPath, TSBBoolean requestHandled) {
		invokeObjectFunc(new Object[]{sender, virtualPath, requestHandled});
	}
}
