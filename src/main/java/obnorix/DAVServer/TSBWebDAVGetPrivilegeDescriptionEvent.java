/*
 * Wraps a handler in a typed MethodPointer. The handler receives a sender, a short privilege type
 * and two TSBString objects, name and description. invoke forwards the four once a constructor has
 * bound the handler.
 */
package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBString;

public final class TSBWebDAVGetPrivilegeDescriptionEvent extends MethodPointer {

	public interface Callback {
		void tsbWebDAVGetPrivilegeDescriptionEventCallback(EventSender sender, short privilegeType, TSBString name, TSBString description);
	}

	public TSBWebDAVGetPrivilegeDescriptionEvent() {
		super();
	}

	public TSBWebDAVGetPrivilegeDescriptionEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBWebDAVGetPrivilegeDescriptionEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	/**
	 * short.class matches the primitive privilegeType. Short.class would describe a different
	 * parameter type.
	 */
	public TSBWebDAVGetPrivilegeDescriptionEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbWebDAVGetPrivilegeDescriptionEventCallback", new Class[]{EventSender.class, short.class, TSBString.class, TSBString.class}).method.fpcDeepCopy(method);
	}

	/**
	 * privilegeType is autoboxed to Short in the array. name and description share a type, so
	 * their order is kept only by hand, and any answer returns through these objects.
	 */
	public final void invoke(EventSender sender, short privilegeType, TSBString name, TSBString description) {
		invokeObjectFunc(new Object[]{sender, privilegeType, name, description});
	}
}
