package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.Base.TSBBoolean;

/**
 * Typed MethodPointer for the ACL entries of a path and principal. entries is
 * obnorix.Base.ArrayList, not java.util.ArrayList.
 */
public final class TSBWebDAVGetACLEvent extends MethodPointer {

	public interface Callback {
		void tsbWebDAVGetACLEventCallback(EventSender sender, String filesystemPath, TElWebDAVPrincipal principal, ArrayList entries, TSBBoolean valid);
	}

	public TSBWebDAVGetACLEvent() {
		super();
	}

	public TSBWebDAVGetACLEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBWebDAVGetACLEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	/**
	 * ArrayList.class here is the imported obnorix.Base type. java.util.ArrayList.class
	 * would no longer match Callback.
	 */
	public TSBWebDAVGetACLEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbWebDAVGetACLEventCallback", new Class[]{EventSender.class, String.class, TElWebDAVPrincipal.class, ArrayList.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	/**
	 * invoke returns void, and the invokeObjectFunc result is dropped.
	 */
	public final void invoke(EventSender sender, String filesystemPath, TElWebDAVPrincipal principal, ArrayList entries, TSBBoolean valid) {
		invokeObjectFunc(new Object[]{sender, filesystemPath, principal, entries, valid});
	}
}
