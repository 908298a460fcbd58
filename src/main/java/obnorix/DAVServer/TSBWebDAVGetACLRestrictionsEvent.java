/*
 * Wraps a handler in a typed MethodPointer. The handler receives a sender, a filesystem path, a
 * principal and a TElWebDAVACLRestrictions object. Once a constructor has bound it, invoke
 * forwards these four in their declared order.
 */
package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.DAVCommon.TElWebDAVACLRestrictions;

public final class TSBWebDAVGetACLRestrictionsEvent extends MethodPointer {

	public interface Callback {
		void tsbWebDAVGetACLRestrictionsEventCallback(EventSender sender, String filesystemPath, TElWebDAVPrincipal principal, TElWebDAVACLRestrictions restrictions);
	}

	public TSBWebDAVGetACLRestrictionsEvent() {
		super();
	}

	public TSBWebDAVGetACLRestrictionsEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBWebDAVGetACLRestrictionsEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	/**
	 * TElWebDAVPrincipal needs no import because it sits in this package. The Class array order
	 * must follow Callback's parameters.
	 */
	public TSBWebDAVGetACLRestrictionsEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbWebDAVGetACLRestrictionsEventCallback", new Class[]{EventSender.class, String.class, TElWebDAVPrincipal.class, TElWebDAVACLRestrictions.class}).method.fpcDeepCopy(method);
	}

	/**
	 * invoke returns nothing, so the handler can report back only through the objects passed in.
	 */
	public final void invoke(EventSender sender, String filesystemPath, TElWebDAVPrincipal principal, TElWebDAVACLRestrictions restrictions) {
		invokeObjectFunc(new Object[]{sender, filesystemPath, principal, restrictions});
	}
}
