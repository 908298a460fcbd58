/*
 * Wraps a handler taking a sender, a filesystem path and a TSBBoolean in a typed MethodPointer. A
 * constructor binds the handler once, and invoke later fires it with the three arguments in their
 * declared order.
 */
package obnorix.DAV.Server;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBWebDAVBeforeDownloadEvent extends MethodPointer {

	public interface Callback {
		void tsbWebDAVBeforeDownloadEventCallback(EventSender sender, TSBString filesystemPath, TSBBoolean readNeeded);
	}

	public TSBWebDAVBeforeDownloadEvent() {
		super();
	}

	public TSBWebDAVBeforeDownloadEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBWebDAVBeforeDownloadEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	/**
	 * The name string and Class array restate Callback's method. If the interface changes, both
	 * must be changed here too.
	 */
	public TSBWebDAVBeforeDownloadEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbWebDAVBeforeDownloadEventCallback", new Class[]{EventSender.class, TSBString.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender sender, TSBString filesystemPath, TSBBoolean readNeeded) {
		invokeObjectFunc(new Object[]{sender, filesystemPath, readNeeded});
	}
}
