/*
 * Wraps a handler in a typed MethodPointer. The handler receives a sender, a filesystem path, a
 * principal and a TElStringList of URLs. Once a constructor has bound it, invoke forwards the four
 * in their declared order.
 */
package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElStringList;

public final class TSBWebDAVGetURLSetEvent extends MethodPointer {

	public interface Callback {
		void tsbWebDAVGetURLSetEventCallback(EventSender sender, String filesystemPath, TElWebDAVPrincipal principal, TElStringList urls);
	}

	/**
	 * Delegates to MethodPointer's no-argument constructor; this class declares no fields of its
	 * own.
	 */
	public TSBWebDAVGetURLSetEvent() {
		super();
	}

	public TSBWebDAVGetURLSetEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBWebDAVGetURLSetEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	public TSBWebDAVGetURLSetEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbWebDAVGetURLSetEventCallback", new Class[]{EventSender.class, String.class, TElWebDAVPrincipal.class, TElStringList.class}).method.fpcDeepCopy(method);
	}

	/**
	 * Nothing is returned, so anything the handler supplies must come back through the objects
	 * passed in.
	 */
	public final void invoke(EventSender sender, String filesystemPath, TElWebDAVPrincipal principal, TElStringList urls) {
		invokeObjectFunc(new Object[]{sender, filesystemPath, principal, urls});
	}
}
