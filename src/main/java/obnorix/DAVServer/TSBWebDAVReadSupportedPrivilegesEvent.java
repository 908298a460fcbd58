/*
 * Queries a handler for the privileges that can be supported on a resource for a given principal.
 * The signature is the same as the plain privileges event, but the target is bound under its own
 * method name, tsbWebDAVReadSupportedPrivilegesEventCallback.
 */
package obnorix.DAVServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVReadSupportedPrivilegesEvent extends MethodPointer {
	public TSBWebDAVReadSupportedPrivilegesEvent() {
		super();
	}

	public TSBWebDAVReadSupportedPrivilegesEvent(Object aDataObject, String aNameOfMethod, Class[] aMethodParameterTypes) {
		super(aDataObject, aNameOfMethod, aMethodParameterTypes);
	}

	public TSBWebDAVReadSupportedPrivilegesEvent(ClassTypeDescriptor methodDescriptor) {
		super(methodDescriptor);
	}

	public TSBWebDAVReadSupportedPrivilegesEvent(Callback callback) {
		// Only the name string tells this binding apart from the privileges event. Copying that
		// constructor without changing the string would bind the wrong handler method.
		new MethodPointer(callback, "tsbWebDAVReadSupportedPrivilegesEventCallback", new Class[] {EventSender.class, String.class, TElWebDAVPrincipal.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

	/**
	 * The sender, path, principal and SupportedPrivileges holder go to invokeObjectFunc in the
	 * declared order. The holder is shared with the handler.
	 */
	final public void invoke(EventSender Sender, String ResourcePath, TElWebDAVPrincipal Principal, TSBInteger SupportedPrivileges) {
			invokeObjectFunc(new Object[]{Sender, ResourcePath, Principal, SupportedPrivileges});
	}

	public interface Callback {
		public void tsbWebDAVReadSupportedPrivilegesEventCallback(EventSender Sender, String ResourcePath, TElWebDAVPrincipal Principal, TSBInteger SupportedPrivileges);
	}
}
